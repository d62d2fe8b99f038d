/*
 * Observes the booking request sent for a PFU slot. When the reply arrives it hides the progress
 * shown by the dialog. On an HTTP success it releases the parent view; otherwise it hands the
 * reply to the shared error display.
 */
package app.appointment.booking

import app.core.main.state.AppUtils
import app.logging.AppLogger
import io.reactivex.observers.DisposableSingleObserver
import retrofit2.Response

class AppointmentSendCallback(private val presenter: TicketPresenter) : DisposableSingleObserver<Any>() {

    override fun onSuccess(o: Any) {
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
        AppLogger.err(presenter, "OnError $e")
        AppUtils.helper.handleSocketTimeout(e, presenter.view)
    }

}
