/*
 * Receives the profile request result for ProfilePresenter: on success it stores the body in the
 * presenter, on a failed response or error it reports the problem through the view, and then it
 * hands the view the presenter.
 */
package app.profile.ui

import app.claim.core.state.AppUtils
import app.logging.AppLogger
import io.reactivex.observers.DisposableSingleObserver
import retrofit2.Response
import ua.gov.lanrodex.models.profile.ProfileResponse

class ProfileCallback(private val presenter: ProfilePresenter) :
    DisposableSingleObserver<Response<ProfileResponse>>() {

    override fun onError(e: Throwable) {
        AppLogger.logValues(presenter, "OnError $e")
        AppUtils.handleError(e, presenter.view)
        presenter.view?.setPresenter(presenter)
    }

    override fun onSuccess(o: Response<ProfileResponse>) {
        if (o != null && o.isSuccessful) {
            presenter.profile = o.body()
        } else {
            // On failure the previous profile is kept and the server's message is shown.
            AppUtils.showResponseError(presenter.view, o)
        }

        presenter.view?.setPresenter(presenter)
        // Only the success path releases the listeners; onError leaves them untouched.
        presenter.listeners.forEach {
            it.release()
        }
    }
}
