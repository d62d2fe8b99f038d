/*
 * Receives the result of the free-slot request started by the submit listener and stores the
 * schedule in the presenter. Both outcomes hide the progress shown before the request and call
 * release on the view.
 */
package app.appointment.booking

import io.reactivex.observers.DisposableSingleObserver
import retrofit2.Response
import app.logging.AppLogger
import app.claim.state.AppUtils
import ua.gov.lanrodex.models.reception.appointment.schedule.ScheduleResponse

class ScheduleLoadObserver(private val presenter: AppointmentPresenter) : DisposableSingleObserver<Any?>() {

    override fun onSuccess(o: Any?) {

        val response = o as Response<*>?
        if(response != null && response.isSuccessful) {
            // The body replaces the presenter's list with a new copy.
            presenter.schedules = ArrayList(response.body() as Collection<ScheduleResponse>?)
        } else {
            // An unsuccessful or null response is passed to the shared error display.
            AppUtils.helper.showResponseError(presenter.view, response)
        }

        presenter.view?.hideProgress()
        presenter.view?.release()
    }

    override fun onError(e: Throwable) {
        presenter.view?.hideProgress()
        presenter.view?.release()

        // The error is logged against the presenter before the socket-timeout handler sees it.
        AppLogger.logValues(presenter, "OnError $e")
        AppUtils.helper.handleSocketTimeout(e, presenter.view)
    }
}
