package app.zennora.ui

import app.logging.AppLogger

/**
 * Handles the feedback submission response; the view is released only on success.
 */
class FeedbackSendCallback : g.a.e.a_2 {

    private var presenter: ReferenceSpinnerPresenter

    constructor(presenter: ReferenceSpinnerPresenter) {
        this.presenter = presenter
    }

    override fun a(t: Any?) {
        val response = t as o.w<*>?
        presenter.view?.showProgress()
        if (response != null && response.a()) {
            presenter.view?.release()
        } else {
            // Failures are only logged; the view stays open and no message is shown.
            AppLogger.logValues(this, "feedback send not successful " + response?.a?.g)
        }
    }

    override fun a(e: Throwable) {
        presenter.view?.showProgress()
        AppLogger.logValues(this, "feedback send error " + e)
    }
}
