package p.a.a.remoteinfo

import app.claim.core.state.AppUtils
import app.logging.AppLogger
import g.a.e.a_2
import o.w
import ua.gov.lanrodex.models.messageinfo.MessageInformingResponse

class MessageInformingCallback(val state: RemoteInfoPresenter) : a_2<w<MessageInformingResponse>>() {

    override fun a(response: w<MessageInformingResponse>?) {
        // A null response throws here, before either branch runs.
        val isResponseSuccessful: Boolean = response?.a()!!
        if (isResponseSuccessful) {
            state.response = response?.b
        } else {
            AppUtils.getHelper().showError(state.view, response)
        }
        // On success and failure alike the view is released and then showProgress is called; the
        // error path below calls them in the reverse order.
        state.view?.release()
        state.view?.showProgress()
    }

    override fun a(e: Throwable) {
        AppLogger.logValues(state, "OnError $e")
        AppUtils.getHelper().showError(e, state.view)
        state.view?.showProgress()
        state.view?.release()
    }

}
