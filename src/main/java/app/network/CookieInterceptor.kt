/*
 * OkHttp interceptor that adds the saved FULL_COOKIES string as a Cookie header to each outgoing
 * request.
 */
package app.network

import app.claim.state.SharedPrefUtils
import okhttp3.Interceptor
import okhttp3.Response

class CookieInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val savedCookies = SharedPrefUtils.prefs.getString("FULL_COOKIES", "")
        val request = chain.request().newBuilder()
        // addHeader appends rather than replaces, so any Cookie header already on the request
        // stays.
        request.addHeader("Cookie", savedCookies)
        return chain.proceed(request.build())
    }
}
