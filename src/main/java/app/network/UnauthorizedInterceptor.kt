/*
 * Logs every response. When the server answers 401 while IS_LOGED_IN is true, it sends the user to
 * AuthActivity. The flag is cleared before the activity starts, so further 401s do nothing until a
 * response with Set-Cookie turns the flag back on.
 */
package app.network

import android.content.Intent
import app.claim.state.AppComponents
import app.claim.state.SharedPrefUtils
import app.logging.AppLogger
import okhttp3.Interceptor
import okhttp3.Response
import ua.gov.lanrodex.App
import ua.gov.lanrodex.auth.AuthActivity

class UnauthorizedInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val originalResponse = chain.proceed(chain.request())
        val requestUrl = originalResponse.request()

        val logValues = "${requestUrl.method()} ${requestUrl.url()}. Code ${originalResponse.code()}"
        AppLogger.logValues(this, logValues)

        // Both conditions must hold. A 401 while the flag is false, such as during sign-in, passes
        // through untouched.
        if (originalResponse.code() == 401 && SharedPrefUtils.prefs.getBoolean("IS_LOGED_IN", false)) {
            App.requireAnalytics().logEvent("server_unaithorized", null)
            AppComponents().inject()
            AppLogger.logValues(this, "401 received. Logout")
            SharedPrefUtils.prefs.putBoolean("IS_LOGED_IN", false)
            val intent = Intent(App.appContext, AuthActivity::class.java)
            // CLEAR_TASK with NEW_TASK removes the activities already in the task. NEW_TASK is
            // also needed because the activity is started from the application context.
            intent.addFlags(
                Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
            )
            App.getAppContext().startActivity(intent)
        }
        // The 401 response is still handed back to the caller after the logout is started.
        return originalResponse
    }
}
