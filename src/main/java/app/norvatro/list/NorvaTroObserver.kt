package app.norvatro.list

import app.claim.core.state.AppUtils
import app.logging.AppLogger
import o.w
import ua.gov.lanrodex.models.norvatro.NorvaTroResponse

/**
 * Moves the response list into the presenter on success and hands any failure to the shared error
 * handler.
 */
class NorvaTroObserver(
    val presenter: NorvaTroPresenter
) : g.a.e.a_2() {

    override fun a(value: Any?) {
        val response = value as w<NorvaTroResponse>?
        if (response?.a() == true){
            // A successful response with no body leaves the presenter's items null.
            presenter.items = response.b?.items
        } else {
            AppUtils.handleError(presenter.view, response)
        }

        // Progress is hidden and the view released on success and on failure alike.
        presenter.view?.showProgress()
        presenter.view?.release()
    }

    override fun a(e: Throwable) {
        presenter.view?.showProgress()
        presenter.view?.release()
        AppLogger.logValues(presenter, "OnError $e")
        AppUtils.handleError(e, presenter.view)
    }
}
