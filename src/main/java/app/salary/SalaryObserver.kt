/*
 * Receives the salary request result and stores the body in SalaryState when the HTTP call
 * succeeds. Otherwise it passes the response or exception to the shared error helpers. In every
 * case it then hides progress and releases the view, both null-safe.
 */
package app.salary

import app.claim.core.state.AppUtils
import app.logging.AppLogger
import io.reactivex.observers.DisposableSingleObserver
import retrofit2.Response
import ua.gov.lanrodex.models.salary.SalaryResponse

class SalaryObserver(val state: SalaryState) : DisposableSingleObserver<Response<SalaryResponse>>(){
    override fun onSuccess(response: Response<SalaryResponse>) {
        if (response != null && response.isSuccessful) {
            // A successful response can still carry a null body, which leaves salaryResponse null.
            state.salaryResponse = response.body()
            AppLogger.logValues(this, "Received salary quantity ${state.salaryResponse?.items?.size}")
        } else {
            AppUtils.helper.handleResponseError(state.view, response)
        }
        state.view?.hideProgress()
        state.view?.release()
    }

    override fun onError(e: Throwable) {
        AppLogger.logValues(state, "OnError ${e}")
        AppUtils.helper.handleSocketTimeout(e, state.view)
        state.view?.hideProgress()
        state.view?.release()
    }
}
