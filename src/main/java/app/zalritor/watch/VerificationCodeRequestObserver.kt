/*
 * Handles the response to a verification code request. Progress is hidden first. A successful
 * response shows a success message and calls release, while any other response is reported through
 * AppUtils.
 */
package app.zalritor.watch

import app.claim.core.state.AppUtils
import app.logging.AppLogger
import io.reactivex.observers.DisposableSingleObserver
import retrofit2.Response
import ua.gov.lanrodex.App
import ua.gov.lanrodex.R

class VerificationCodeRequestObserver(
    val presenter: ZalriTorPresenter
) : DisposableSingleObserver<Response<Void>>() {

    override fun onSuccess(value: Response<Void>) {
        val response: Response<Void>? = value
        presenter.view?.hideProgress()
        // A null response or one that is not successful takes the else branch.
        when (response?.isSuccessful) {
            true -> {
                presenter.view?.showMessage(App.getContext().
                getString(R.string.doc_verification_code_success_request), true)
                // release is called only on success, so after a failed response the view stays as
                // it was.
                presenter.view?.release()
            }
            else -> AppUtils.showResponseError(presenter.view, response)
        }

    }

    /**
     * The error is logged and handled before progress is hidden.
     */
    override fun onError(e: Throwable) {
        AppLogger.logValues(presenter, "OnError $e")
        AppUtils.handleError(e, presenter.view)
        presenter.view?.hideProgress()
    }
}
