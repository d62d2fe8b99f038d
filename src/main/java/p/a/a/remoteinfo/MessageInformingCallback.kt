package p.a.a.remoteinfo

import app.claim.core.state.AppUtils
import app.logging.AppLogger
import io.reactivex.observers.DisposableSingleObserver
import retrofit2.Response
import ua.gov.lanrodex.models.messageinfo.MessageInformingResponse

class MessageInformingCallback(val state: RemoteInfoPresenter) : DisposableSingleObserver<Response<MessageInformingResponse>>() {

    override fun onSuccess(response: Response<MessageInformingResponse>) {
        val isResponseSuccessful: Boolean = response.isSuccessful
        if (isResponseSuccessful) {
            state.response = response.body()
        } else {
            AppUtils.helper.showResponseError(state.view, response)
        }
        // On success and failure alike the view is released and then hideProgress is called; the
        // error path below calls them in the reverse order.
        state.view?.release()
        state.view?.hideProgress()
    }

    override fun onError(e: Throwable) {
        AppLogger.logValues(state, "OnError $e")
        AppUtils.helper.handleSocketTimeout(e, state.view)
        state.view?.hideProgress()
        state.view?.release()
    }

}
