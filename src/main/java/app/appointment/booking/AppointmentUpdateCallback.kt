/*
 * Observes the EQ registration request and handles its reply the same way the send callback does;
 * only the logging call on failure differs.
 */
package app.appointment.booking

import app.core.main.state.AppUtils
import app.logging.AppLogger
import io.reactivex.observers.DisposableSingleObserver
import retrofit2.Response

class AppointmentUpdateCallback(private val presenter: TicketPresenter) : DisposableSingleObserver<Any>() {

    override fun onSuccess(o: Any) {
        // A null reply, or one with a non-2xx code, fails the isSuccessful check and is shown as
        // an error.
        val value = o as Response<*>?
        presenter.view?.hideProgress()
        if (value?.isSuccessful == true) {
            presenter.view?.release()
        } else {
            AppUtils.helper.showResponseError(presenter.view, value)
        }

    }

    override fun onError(e: Throwable) {
        presenter.view?.hideProgress()
        AppLogger.logValues(presenter, "OnError $e")
        AppUtils.helper.handleSocketTimeout(e, presenter.view)
    }

}
