/*
 * Handles the single response of the NorvaTro list request. A success stores the body's items in
 * the presenter, and a failed response or an error is reported to the view. Both paths end by
 * hiding progress and calling release.
 */
package app.norvatro.list

import app.appeal.state.AppUtils
import app.logging.AppLogger
import io.reactivex.observers.DisposableSingleObserver
import retrofit2.Response
import ua.gov.lanrodex.models.norvatro.NorvaTroResponse

class NorvaTroObserver(
    val presenter: NorvaTroPresenter
) : DisposableSingleObserver<Response<NorvaTroResponse>>() {

    override fun onSuccess(response: Response<NorvaTroResponse>) {
        if (response.isSuccessful){
            // A success with no body sets items to null.
            presenter.items = response.body()?.items
        } else {
            AppUtils.showResponseError(presenter.view, response)
        }

        presenter.view?.hideProgress()
        presenter.view?.release()
    }

    /**
     * Progress is hidden and release is called before the error is logged and handled.
     */
    override fun onError(e: Throwable) {
        presenter.view?.hideProgress()
        presenter.view?.release()
        AppLogger.logValues(presenter, "OnError $e")
        AppUtils.handleError(e, presenter.view)
    }
}
