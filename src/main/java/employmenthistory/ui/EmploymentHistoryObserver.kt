/*
 * Receives the result of the single employment history request and updates the view model. A
 * successful response stores its body in viewModel.response, while any other response or a thrown
 * error is reported through AppUtils.helper.
 */
package employmenthistory.ui

import app.claim.core.state.AppUtils
import app.logging.AppLogger
import io.reactivex.observers.DisposableSingleObserver
import retrofit2.Response
import ua.gov.lanrodex.models.employmenthistory.EmploymentHistoryResponse

class EmploymentHistoryObserver(private val viewModel: EmploymentHistoryViewModel) : DisposableSingleObserver<Response<EmploymentHistoryResponse>>() {

    override fun onSuccess(response: Response<EmploymentHistoryResponse>) {
        if (response.isSuccessful) {

            viewModel.response = response.body()
        } else {
            AppUtils.helper.showResponseError(viewModel.view, response)
        }

        // Progress is hidden and the view released on both branches, whether or not the response
        // was successful.
        viewModel.view?.hideProgress()
        viewModel.view?.release()
    }

    override fun onError(e: Throwable) {
        viewModel.view?.hideProgress()
        viewModel.view?.release()
        AppLogger.logValues(viewModel, "OnError $e")
        AppUtils.helper.handleSocketTimeout(e, viewModel.view)
    }
}
