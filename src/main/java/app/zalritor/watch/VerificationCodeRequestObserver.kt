package app.zalritor.watch

import app.claim.core.state.AppUtils
import app.logging.AppLogger
import o.w
import ua.gov.lanrodex.App
import ua.gov.lanrodex.R

/**
 * On success it shows the confirmation and releases the view. On a failure or null response it
 * hands off to the shared error handler.
 */
class VerificationCodeRequestObserver(
    val presenter: ZalriTorPresenter
) : g.a.e.a_2() {

    override fun a(value: Any?) {
        val response = value as w<*>?
        presenter.view?.showProgress()
        when (response?.a()) {
            true -> {
                presenter.view?.showMessage(App.getAppContext().
                getString(R.string.doc_verification_code_success_request), true)
                presenter.view?.release()
            }
            else -> AppUtils.handleError(presenter.view, response)
        }

    }

    /**
     * Progress is hidden after the error is handled here, unlike on success.
     */
    override fun a(e: Throwable) {
        AppLogger.logValues(presenter, "OnError $e")
        AppUtils.handleError(e, presenter.view)
        presenter.view?.showProgress()
    }
}
