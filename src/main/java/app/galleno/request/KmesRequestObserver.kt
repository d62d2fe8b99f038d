package app.galleno.request

import app.claim.core.state.AppUtils
import o.w

class KmesRequestObserver(private val presenter: ReferenceSpinnerPresenter) :
    g.a.e.a_2() {
    /**
     * On error, showProgress runs first, then handleSocketTimeout on the presenter's view, then
     * the exception is logged.
     */
    override fun a(th: Throwable) {
        val presenter2 = presenter
        val view2 = presenter2.view
        view2?.showProgress()
        val handleSocketTimeout = AppUtils.helper
        val view3 = presenter.view
        handleSocketTimeout.handleSocketTimeout(th, view3)
        AppUtils.helper.logException(th)
    }

    override fun a(w1: Any?) {
        val response = w1 as w<*>?
        val presenter2 = presenter
        val view2 = presenter2.view
        view2?.showProgress()
        // Only a non-null response whose a() is true calls release. A null or unsuccessful
        // response goes to showResponseError.
        if (response != null && response.a()) {
            val view3 = presenter.view
            view3?.release()
        } else {
            val appUtils = AppUtils.helper
            val view4 = presenter.view
            appUtils.showResponseError(view4, response)
        }
    }
}
