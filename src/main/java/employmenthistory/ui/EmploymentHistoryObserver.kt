package employmenthistory.ui

import app.claim.core.state.AppUtils
import app.logging.AppLogger
import g.a.e.a_2
import o.w
import ua.gov.lanrodex.models.employmenthistory.EmploymentHistoryResponse

class EmploymentHistoryObserver(private val viewModel: EmploymentHistoryViewModel) : a_2() {

    override fun a(result: Any?) {
        // The unchecked cast assumes the stream emits this wrapper or null.
        val response = result as w<EmploymentHistoryResponse?>?
        if (response != null && response.a()) {

            // Only successful responses replace the stored data; failures leave the previous
            // value.
            viewModel.response = response.b
        } else {
            AppUtils.helper.showResponseError(viewModel.view, response)
        }

        // Both paths reset progress and release the view, even after an error.
        viewModel.view?.showProgress()
        viewModel.view?.release()
    }

    override fun a(e: Throwable) {
        viewModel.view?.showProgress()
        viewModel.view?.release()
        AppLogger.logValues(viewModel, "OnError $e")
        AppUtils.helper.handleSocketTimeout(e, viewModel.view)
    }
}
