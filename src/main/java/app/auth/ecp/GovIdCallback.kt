package app.auth.ecp

import app.claim.core.state.AppUtils
import app.logging.AppLogger
import o.w
import ua.gov.lanrodex.models.govid.GovIdResponse

class GovIdCallback(@JvmField val owner: EcpAuthFragment) : g.a.e.a_2<w<GovIdResponse>>() {
    /**
     * Success stores the returned URL; a null or unsuccessful response shows the error, reports it
     * and tries the registration-confirmation path.
     */
    override fun a(response: w<GovIdResponse>?) {
        response?.takeIf { it.a() }?.apply {
            AppLogger.logValues(this@GovIdCallback, "govid success")
            owner.govIdUrl = response?.b?.url }
            ?: run {
                AppUtils.getAppUtilsHelper().showError(owner.view, response)
                AppUtils.getAppUtilsHelper().reportException(Exception("GovId " + AppUtils.getAppUtilsHelper().getErrorMessage(response)))
                owner.handleRegistrationError(response)

           }
        // Runs after either branch, so the view is always updated and released.
        owner.view?.showProgress()
        owner.view?.release()
    }

    override fun a(exc: Throwable) {
        // Errors release the view first, then log and show the exception.
        owner.view?.showProgress()
        owner.view?.release()

        AppLogger.logValues(owner, "OnError $exc")
        AppUtils.getAppUtilsHelper().showException(exc, owner.view)
    }
}
