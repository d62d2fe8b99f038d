package app.appointment.booking

import app.claim.state.AppUtils
import app.logging.AppLogger
import o.w

/**
 * Handles the booking result the same way as the status update callback.
 */
class AppointmentUpdateCallback(private val presenter: TicketPresenter) : g.a.e.a_2() {

    override fun a(o: Any?) {
        val value = o as w?
        presenter.view?.hideProgress()
        // A null response or a false flag is shown as an error.
        if (value?.a() == true) {
            presenter.view?.release()
        } else {
            AppUtils.helper.showResponseError(presenter.view, value)
        }

    }

    override fun a(e: Throwable) {
        presenter.view?.hideProgress()
        AppLogger.logValues(presenter, "OnError $e")
        AppUtils.helper.handleSocketTimeout(e, presenter.view)
    }

}
