/*
 * Handles the result of the personal-data request for PersDataPresenter. A successful response
 * stores its body's data as the presenter's model and calls release on the view. An error response
 * or a thrown error is only logged against the presenter.
 */
package app.claim.data

import app.claim.state.AppUtils
import app.logging.AppLogger
import io.reactivex.observers.DisposableSingleObserver
import retrofit2.Response
import ua.gov.lanrodex.models.claim.PersDataResponse

class PersDataCallback(val presenter: PersDataPresenter) : DisposableSingleObserver<Response<PersDataResponse>>() {
    override fun onSuccess(response: Response<PersDataResponse>) {
        if (response.isSuccessful) {
            val responseInner = response.body()
            // A null body or null data leaves the model null, so the next loadData call requests
            // it again.
            presenter.model = responseInner?.data
            presenter.view?.release()
        } else {
            AppLogger.logValues(presenter, AppUtils.helper.parseErrorMessage(response))
        }
    }

    override fun onError(e: Throwable) {
        AppLogger.logValues(presenter, e.toString())
    }
}
