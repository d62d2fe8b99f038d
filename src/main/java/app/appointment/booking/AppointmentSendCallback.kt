package app.appointment.booking

import app.claim.state.AppUtils
import app.logging.AppLogger
import o.w

/**
 * Handles the status update result; hides progress in both success and error paths.
 */
class AppointmentSendCallback(private val presenter: TicketPresenter) : g.a.e.a_2() {

    override fun a(o: Any?) {
        val value = o as w?
        presenter.view?.hideProgress()
        // Only an explicit true from the response counts as success; a null response goes to the
        // error display.
        if (value?.a() == true) {
            presenter.view?.release()
        } else {
            AppUtils.helper.showResponseError(presenter.view, value)
        }
    }

    override fun a(e: Throwable) {
        presenter.view?.hideProgress()
        AppLogger.err(presenter, "OnError $e")
        AppUtils.helper.handleSocketTimeout(e, presenter.view)
    }

}
