package app.auth.ecp

import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import app.claim.core.state.AppUtils
import app.claim.state.SharedPrefUtils
import app.logging.AppLogger
import io.reactivex.observers.DisposableSingleObserver
import retrofit2.Response
import ua.gov.lanrodex.App
import ua.gov.lanrodex.MainActivity
import ua.gov.lanrodex.R
import java.net.SocketTimeoutException

/**
 * Result of the login and password sign-in (Account/LoginSimple). The session cookie itself is
 * stored by CookieSaveInterceptor. On success the auth type and the login are stored and
 * MainActivity replaces the sign-in task; on failure the server's error message is shown. The
 * progress started by the screen is ended in every case.
 */
class LoginResultCallback(@JvmField val presenter: LoginPresenter, @JvmField val login: String) :
    DisposableSingleObserver<Response<Void>>() {

    override fun onSuccess(response: Response<Void>) {
        AppLogger.logValues(this, "Login On Success ${response.code()}")
        val view = presenter.view
        // The progress is hidden first, so no branch below leaves the loader up.
        view?.hideProgress()

        // onSuccess runs for any HTTP response; error codes go to the else branch.
        if (response.isSuccessful) {
            SharedPrefUtils.getInstance().putString("AUTH_TYPE", "LOGIN_TYPE_LOGIN")
            SharedPrefUtils.getInstance().putString("LAST_LOGIN_NAME", login)

            val bundle = Bundle()
            bundle.putString("auth_type", "login")
            App.firebaseAnalytics.logEvent("auth_type", bundle)

            val intent = Intent(App.getAppContext(), MainActivity::class.java)
            // CLEAR_TASK together with NEW_TASK drops the sign-in screens from the back stack.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            // Without an attached fragment the app context starts MainActivity, which needs the
            // NEW_TASK flag set above.
            val activity = (view as? Fragment)?.activity
            if (activity != null) {
                activity.startActivity(intent)
                // Zero resources turn off the transition animation.
                activity.overridePendingTransition(0, 0)
            } else {
                App.getAppContext().startActivity(intent)
            }
        } else {
            // An unsuccessful response shows the server's message and is also logged as an
            // exception.
            val errorMessage = AppUtils.helper.parseErrorMessage(response)
            view?.showMessage(errorMessage, true)
            AppUtils.helper.logException(Exception("LoginSimple $errorMessage"))
        }
    }

    override fun onError(e: Throwable) {
        AppLogger.logValues(this, "Login OnError $e")
        val view = presenter.view
        view?.hideProgress()
        // Timeouts have their own handling; every other error shows the generic message.
        if (e is SocketTimeoutException) {
            AppUtils.helper.handleSocketTimeout(e, view)
        } else {
            view?.showMessage(App.getAppContext().getString(R.string.error_message), true)
        }
    }
}
