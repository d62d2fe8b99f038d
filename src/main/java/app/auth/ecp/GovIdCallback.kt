/*
 * Observer for the GovId request. On a 2xx response it stores the body's url in the owner.
 * Otherwise it shows and reports the error and passes the response to handleRegistrationError,
 * which may open the confirmation dialog. Both the success and error callbacks end by hiding
 * progress and releasing the view.
 */
package app.auth.ecp

import app.main.core.util.AppUtils
import app.logging.AppLogger
import io.reactivex.observers.DisposableSingleObserver
import retrofit2.Response
import ua.gov.lanrodex.models.govid.GovIdResponse

class GovIdCallback(@JvmField val owner: EcpAuthFragment) : DisposableSingleObserver<Response<GovIdResponse>>() {
    override fun onSuccess(response: Response<GovIdResponse>) {
        // apply returns the response, so the run branch executes only for non-2xx responses.
        response?.takeIf { it.isSuccessful }?.apply {
            AppLogger.logValues(this@GovIdCallback, "govid success")
            owner.govIdUrl = response?.body()?.url }
            ?: run {
                AppUtils.getAppUtilsHelper().showError(owner.view, response)
                AppUtils.getAppUtilsHelper().reportException(Exception("GovId " + AppUtils.getAppUtilsHelper().getErrorMessage(response)))
                owner.handleRegistrationError(response)

           }
        owner.view?.hideProgress()
        owner.view?.release()
    }

    override fun onError(exc: Throwable) {
        owner.view?.hideProgress()
        owner.view?.release()

        AppLogger.logValues(owner, "OnError $exc")
        AppUtils.getAppUtilsHelper().showException(exc, owner.view)
    }
}
