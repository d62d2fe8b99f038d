package app.quavinix.appeal

import app.claim.core.state.AppUtils
import app.logging.AppLogger
import o.w
import ua.gov.lanrodex.models.quavinix.QuaviNixResponse

/**
 * Receives the pension card appeal response; on success the parsed data is stored on the
 * presenter, and on failure or error the error is shown.
 */
class QuaviNixObserver(val presenter: ComponentI) : g.a.e.a_2<w<*>>() {

    override fun a(response: w<*>?) {
        AppLogger.logValues(presenter, (response?.a?.g).toString())
        if (response == null || !response.a()) AppUtils.helper.showResponseError(presenter.view, response)
        else {
            val data = response.b as QuaviNixResponse?
            presenter.quaviNixAppeal = presenter.parseData(data?.data)
        }
        // Runs on success and on failure alike, so the view is released after every response.
        presenter.view?.release()
        presenter.view?.showProgress()
    }

    /**
     * On an error the progress and release calls run in the reverse order of the response path.
     */
    override fun a(e: Throwable) {
        AppLogger.logValues(presenter, "OnError " + e)
        AppUtils.helper.handleSocketTimeout(e, presenter.view)
        presenter.view?.showProgress()
        presenter.view?.release()
    }
}
