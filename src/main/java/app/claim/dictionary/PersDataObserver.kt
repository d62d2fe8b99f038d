/*
 * Handles the personal data response. It stores the data on the presenter and releases the view,
 * or it logs the failure and shows a generic error. hideProgress runs on every path.
 */
package app.claim.dictionary

import app.claim.state.AppUtils
import io.reactivex.observers.DisposableSingleObserver
import retrofit2.Response
import ua.gov.lanrodex.App
import ua.gov.lanrodex.R
import ua.gov.lanrodex.models.claim.PersDataResponse

class PersDataObserver(private val presenter: ChangeUserDataPresenter) : DisposableSingleObserver<Response<PersDataResponse>>() {

    override fun onSuccess(response: Response<PersDataResponse>) {
        if (response.isSuccessful) {
            // A null body or null data still counts as success: persData becomes null and release
            // is called.
            presenter.persData = response.body()?.data
            presenter.view?.release()
        } else {
            // The HTTP status code is included in the logged message to tell failures apart.
            AppUtils.logException(Exception("can't get persdata. ${response.code()}"))
            presenter.view?.showMessage(
                    App.getContext().getString(R.string.error_message))
        }
        presenter.view?.hideProgress()
    }

    override fun onError(e: Throwable) {
        AppUtils.logException(Exception("can't get persdata. $e"))
        presenter.view?.showMessage(
                App.getContext().getString(R.string.error_message))
        presenter.view?.hideProgress()
    }
}
