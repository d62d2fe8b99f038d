/*
 * Handles the reply to a feedback send: progress is hidden on every outcome, and the view is
 * released only for a successful HTTP response.
 */
package app.zennora.ui

import app.logging.AppLogger
import io.reactivex.observers.DisposableSingleObserver
import retrofit2.Response

class FeedbackSendCallback : DisposableSingleObserver<Response<Void>> {

    private var presenter: ReferenceSpinnerPresenter

    constructor(presenter: ReferenceSpinnerPresenter) {
        this.presenter = presenter
    }

    override fun onSuccess(t: Response<Void>) {
        val response: Response<Void>? = t
        presenter.view?.hideProgress()
        // isSuccessful covers codes 200 to 299; any other code, such as 500, is only logged and
        // release is not called.
        if (response != null && response.isSuccessful) {
            presenter.view?.release()
        } else {
            AppLogger.logValues(this, "feedback send not successful " + response?.code())
        }
    }

    override fun onError(e: Throwable) {
        presenter.view?.hideProgress()
        AppLogger.logValues(this, "feedback send error " + e)
    }
}
