/*
 * Handles the QuaviNix response for QuaviNixAppealPresenter. It logs the result, then either shows
 * an error for unsuccessful responses or stores the parsed card. Every outcome ends by calling
 * release and hideProgress on the view.
 */
package app.quavinix.appeal

import app.claim.core.state.AppUtils
import app.logging.AppLogger
import io.reactivex.observers.DisposableSingleObserver
import retrofit2.Response
import ua.gov.lanrodex.models.quavinix.QuaviNixResponse

class QuaviNixObserver(val presenter: QuaviNixAppealPresenter) : DisposableSingleObserver<Response<QuaviNixResponse>>() {

    override fun onSuccess(response: Response<QuaviNixResponse>) {
        AppLogger.logValues(presenter, (response.code()).toString())
        if (!response.isSuccessful) AppUtils.helper.showResponseError(presenter.view, response)
        else {
            val data = response.body()
            // parseData receives null when the body or its data is null.
            presenter.card = presenter.parseData(data?.data)
        }
        presenter.view?.release()
        presenter.view?.hideProgress()
    }

    /**
     * Logs the throwable and passes it to handleSocketTimeout, then hides progress before release,
     * the reverse of onSuccess's order.
     */
    override fun onError(e: Throwable) {
        AppLogger.logValues(presenter, "OnError " + e)
        AppUtils.helper.handleSocketTimeout(e, presenter.view)
        presenter.view?.hideProgress()
        presenter.view?.release()
    }
}
