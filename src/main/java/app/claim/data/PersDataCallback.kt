package app.claim.data

import app.claim.core.state.AppUtils
import app.logging.AppLogger
import o.w
import ua.gov.lanrodex.models.claim.PersDataResponse

/**
 * Result callback for the personal-data request; fills the presenter's model and releases the
 * view, or logs the failed response.
 */
class PersDataCallback(val presenter: PersDataPresenter) : g.a.e.a_2() {
    override fun a(o: Any?) {
        val response = o as w<*>?
        if (response != null && response.a()) {
            val responseInner = response.b as PersDataResponse?
            presenter.model = responseInner?.data
            // Release runs even when the response body or its data is null, leaving model null.
            presenter.view?.release()
        } else {
            AppLogger.logValues(presenter, AppUtils.helper.a(response))
        }
    }

    override fun a(e: Throwable?) {
        AppLogger.logValues(presenter, e.toString())
    }
}
