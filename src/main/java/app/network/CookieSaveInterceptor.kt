/*
 * Sends the request on, then logs the method, URL and status. It reports an exception when the
 * final URL is the error page. If the response sets cookies, it saves their joined text under
 * FULL_COOKIES, which CookieInterceptor sends back later. It also stores the SID cookie on its own
 * and marks the user as logged in. The response is returned unchanged.
 */
package app.network

import app.appeal.state.AppUtils
import app.claim.state.SharedPrefUtils
import app.logging.AppLogger
import okhttp3.Interceptor
import okhttp3.Response

class CookieSaveInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val originalResponse = chain.proceed(chain.request())
        val requestUrl = originalResponse.request()

        val log = "${requestUrl.method()} ${requestUrl.url()}. Code ${originalResponse.code()}"

        // This checks the request the response belongs to, which differs from the one sent when
        // redirects were followed. So a redirect to the error page is caught.
        if (requestUrl.url().toString().contains("/Content/Error.html")) {
            AppUtils.reportException(Exception("Error.html"))
        }
        AppLogger.logValues(this, log)
        if (originalResponse.headers("Set-Cookie").isNotEmpty()) {
            val newVals = HashSet<String>()
            val cookieSb = StringBuilder()
            for (header in originalResponse.headers("Set-Cookie")) {
                newVals.add(header)
                // Headers are joined with no separator, and only the exact text "path=/" is
                // removed. For example, "SID=a; path=/" and "X=b; path=/" become "SID=a; X=b; ".
                cookieSb.append(header.replace("path=/", ""))
            }
            // Null when no SID cookie was set; the stored SID cookie is then kept
            val sidCookie = newVals.firstOrNull { s -> s.startsWith("SID") }
            SharedPrefUtils.prefs.putString("FULL_COOKIES", cookieSb.toString())
            if (sidCookie != null) {
                SharedPrefUtils.prefs.putString("SID_COOCKIES", sidCookie)
            }
            // Any Set-Cookie header turns IS_LOGED_IN on. UnauthorizedInterceptor checks this flag
            // before logging out on a 401.
            SharedPrefUtils.prefs.putBoolean("IS_LOGED_IN", true)
            AppLogger.logValues(
                this,
                "govid doUpdateVisitedHistory save cookies"
            )
        }
        return originalResponse
    }
}
