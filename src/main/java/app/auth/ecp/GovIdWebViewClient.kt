/*
 * Drives the web sign-in with a government ID inside a WebView. It watches each page the WebView
 * records in its history, takes the `code` and `state` query values, and, once a code appears on
 * an accepted host, hides the page and posts both values to the backend. A successful reply while
 * the stored login flag is set restarts the main screen in a fresh task. Any other reply has its
 * error body parsed, and if that body carries both a debug value and a code, a consent dialog is
 * shown; accepting it calls `sendConfirmation`. The `webView` reference saved on each history
 * update is shared state that the later callbacks use to show the page again, and the last three
 * URLs are kept for diagnostic logging when a request fails.
 */
package app.auth.ecp

import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Point
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import app.claim.state.AppUtils
import app.claim.state.SharedPrefUtils
import app.logging.AppLogger
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.observers.DisposableSingleObserver
import io.reactivex.schedulers.Schedulers
import retrofit2.Response
import ua.gov.lanrodex.App
import ua.gov.lanrodex.MainActivity
import ua.gov.lanrodex.R
import ua.gov.lanrodex.auth.GovIdFragment
import java.util.Locale

class GovIdWebViewClient() : WebViewClient() {
    /**
     * Set on every history update. Until the first update it is null, so the safe calls in the
     * error and dialog paths do nothing before then.
     */
    var webView: WebView? = null
    /**
     * Together with `previousUrl` and `previousUrl2` it forms a rolling window. Each accepted URL
     * shifts current to previous and previous to `previousUrl2`, so the three fields hold the last
     * three URLs that had no `client_id`.
     */
    var currentUrl: String? = null
    var previousUrl: String? = null
    var previousUrl2: String? = null
    /**
     * Reused for every URL: it is cleared and refilled with exactly the keys "code" and "state",
     * and the auth request sends this same map as its body.
     */
    val params: HashMap<String, String> = HashMap()
    /**
     * Everything before the first "?", or the whole URL when it has no query.
     */
    var host = ""

    override fun doUpdateVisitedHistory(view: WebView?, url: String?, isReload: Boolean) {
        this.webView = view
        // URLs that contain `client_id` are ignored entirely: they are not recorded, not parsed
        // and not passed to the base class.
        if (url != null && !url.contains("client_id")) {
            val list = url.split("?")
            val list2 = list[list.size - 1].split("&")
            // Segments are matched by substring, not by key, and `replace` removes every "code="
            // in the segment. A missing code becomes an empty string.
            var accessCode = list2.find { it.contains("code=") } ?: ""
            accessCode = accessCode.replace("code=", "")

            // A missing state is still sent, as an empty string under "state".
            var state = list2.find { it.contains("state=") } ?: ""
            state = state.replace("state=", "")
            previousUrl2 = previousUrl
            previousUrl = currentUrl
            currentUrl = url
            this.host = list[0]
            params.clear()

            params["code"] = accessCode
            params["state"] = state

            // The request starts only when the code is non-empty and the host passes `isAuthHost`.
            // Every other URL falls through to the base implementation.
            if (accessCode.length > 0 && isAuthHost(url)) {
                AppLogger.logValues(
                    this,
                    "govid doUpdateVisitedHistory start request $host"
                )
                // The page stays hidden while the request runs. Only the failure paths below, the
                // dialog handlers and `sendConfirmation` make it visible again.
                view?.visibility = View.GONE
                GovIdFragment.getInstance()?.showMessage(
                    App.getAppContext().getString(R.string.web_client_auth), true
                )
                // The call runs on the IO scheduler, and the result comes back on the main thread,
                // because the callbacks change view visibility, show dialogs and start activities.
                App.requireComponent().getApi().authIdGov(params).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread()).subscribe(object : DisposableSingleObserver<Response<Void>>() {
                        override fun onSuccess(value: Response<Void>) {

                            val response = value as Response<Void>?
                            AppLogger.logValues(
                                this@GovIdWebViewClient,
                                "onSuccess code:${response?.code()}"
                            )

                            // Both an HTTP 2xx and the stored login flag are required. A 2xx reply
                            // without the flag also goes to `handleErrorResponse`.
                            if (response?.isSuccessful == true && SharedPrefUtils.getInstance().getBoolean(
                                    "IS_LOGED_IN",
                                    false
                                )
                            ) {

                                val bundle = Bundle().apply {
                                    putString(
                                        "auth_type",
                                        "govid"
                                    )
                                }

                                App.requireAnalytics().logEvent(
                                    "auth_type",
                                    bundle
                                )

                                SharedPrefUtils.getInstance().putString(
                                    "AUTH_TYPE",
                                    "LOGIN_TYPE_GOVID"
                                )

                                AppLogger.logValues(
                                    this,
                                    "govid doUpdateVisitedHistory onsuccess"
                                )

                                val intent =
                                    Intent(App.getAppContext(), MainActivity::class.java)
                                // NEW_TASK is needed because the activity is started from the
                                // application context rather than an activity. CLEAR_TASK removes
                                // the sign-in screens from the back stack.
                                intent.addFlags(
                                    Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                                )
                                App.getAppContext().startActivity(intent)
                            } else {
                                handleErrorResponse(response)
                            }

                            // The URL history is logged only for non-2xx replies, not for a 2xx
                            // reply that arrives without the login flag.
                            if (response?.isSuccessful != true) {
                                logPrevUrls(
                                    currentUrl,
                                    previousUrl,
                                    previousUrl2
                                )
                            }
                        }

                        // A transport failure only shows the page again and logs the error; the
                        // user sees no message.
                        override fun onError(error: Throwable) {
                            view?.visibility = View.VISIBLE
                            AppLogger.logValues(this@GovIdWebViewClient, "onError $error")
                        }
                    })
            } else {
                super.doUpdateVisitedHistory(view, url, isReload)
            }
        }
    }

    private fun isAuthHost(url: String): Boolean {
        val urlHost = Uri.parse(url).host?.toLowerCase(Locale.ROOT) ?: return false
        return listOf("portal.lanrodex.gov.ua", "auth-staging.example").any {
            // Accepts the exact host or a subdomain; the leading dot stops "evilportal.lanrodex.gov.ua"
            // from matching "portal.lanrodex.gov.ua".
            urlHost == it || urlHost.endsWith(".$it")
        }
    }

    fun logPrevUrls(currentUrl: String?, previousUrl: String?, previousUrl2: String?) {

        try {
            val substring1 = currentUrl?.substring(0, currentUrl.length - 3)
            val substring2 = previousUrl?.substring(0, previousUrl.length - 3)
            val substring3 = previousUrl2?.substring(0, previousUrl2.length - 3)

            AppLogger.logValues(this, "govid0 ________________________")
            AppLogger.logValues(this, "govid0 prev+ $substring1")
            AppLogger.logValues(this, "govid0 prev- $currentUrl")
            AppLogger.logValues(this, "govid0 prev2+ $substring2")
            AppLogger.logValues(this, "govid0 prev2- $previousUrl")
            AppLogger.logValues(this, "govid0 prev3+ $substring3")
            AppLogger.logValues(this, "govid0 prev3- $previousUrl2")
            AppLogger.logValues(this, "govid0 ________________________")

            // Joins the shortened URLs from oldest to newest.
            val code = "$substring3 >< $substring2 >< $substring1"
            // The exception only carries the shortened URLs in its stack trace; it is neither thrown nor reported
            Exception().apply {
                stackTrace = arrayOf(
                    StackTraceElement
                        (this@GovIdWebViewClient.javaClass.toString(), "code $code", "file", 123)
                )
            }

        } catch (e: Exception) {
            AppLogger.logValues(this, "govid0 exception $e")
        }
    }

    fun handleErrorResponse(response: Response<Void>?) {
        try {
            // The error body is decoded as UTF-8. A missing body becomes an empty string, which is
            // still passed to the parser.
            val errorString =
                String(response?.errorBody()?.bytes() ?: "".toByteArray(), charset("UTF-8"))
            val map = AppUtils.helper.parseErrorMap(errorString)
            // Missing keys default to empty strings, and the shown message defaults to "Error".
            val debugCode = map["Debug"] ?: ""
            val err = map["Code"] ?: ""
            val message = map["Message"] ?: "Error"
            AppLogger.logValues(this@GovIdWebViewClient, "Check reg error string $errorString")
            AppLogger.logValues(this@GovIdWebViewClient, "Check reg debug code $debugCode")

            GovIdFragment.getInstance()?.showMessage(message)
            // The dialog appears only when both "Debug" and "Code" are non-empty, and the "Debug"
            // value is what later goes out as the confirmation code.
            if (debugCode.length > 0 && err.length > 0) {
                showConfirmRegistrationDialog(debugCode)
            } else {
                webView?.visibility = View.VISIBLE
            }
        } catch (e: IllegalStateException) {
            AppUtils.helper.recordException(e)
            webView?.visibility = View.VISIBLE
        }
    }

    fun showConfirmRegistrationDialog(code: String) {
        // When the fragment or its activity is missing, nothing happens, and the page keeps
        // whatever visibility it had.
        val fragment = GovIdFragment.getInstance()
        var dialog: Dialog? = null
        var width = 0

        if (fragment != null && fragment.activity != null) {
            val activity = fragment.activity as AppCompatActivity

            try {
                App.requireAnalytics().logEvent("confirm_registration_dialog", null)

                val builder =
                    AlertDialog.Builder(activity, R.style.AlertDialogStyle)
                // Title, message and cancelable flag of the builder's parameters
                builder.setTitle(App.getAppContext().getString(R.string.confirm_reg_title))
                builder.setMessage(App.getAppContext().getString(R.string.confirm_auth_text))
                builder.setCancelable(true)
                // Cancelling with back or an outside tap shows the page again. The positive button
                // leaves it hidden until the `sendConfirmation` callbacks run.
                builder.setOnCancelListener { webView?.visibility = View.VISIBLE }
                builder.setPositiveButton(
                    App.getAppContext().getString(R.string.agree_reg),
                    object : DialogInterface.OnClickListener {
                        override fun onClick(di: DialogInterface, i: Int) {
                            di.dismiss()
                            App.requireAnalytics()
                                .logEvent("confirm_registration_dialog_accept", null)

                            sendConfirmation(code)
                        }
                    })
                builder.setNegativeButton(
                    App.getAppContext().getString(R.string.cancel),
                    object : DialogInterface.OnClickListener {
                        override fun onClick(
                            dialog: DialogInterface,
                            which: Int
                        ) {
                            dialog.dismiss()
                            App.requireAnalytics()
                                .logEvent("confirm_registration_dialog_decline", null)
                            webView?.visibility = View.VISIBLE
                        }
                    })
                // The screen width is read only after `show()`, and the window is resized in the
                // second try block.
                dialog = builder.create()
                dialog?.show()
                val display = activity.windowManager?.defaultDisplay
                val size = Point()
                display?.getSize(size)
                width = size.x
            } catch (e: Exception) {
                AppUtils.helper.recordException(e)
                AppLogger.logValues("EcpAuth", "showConfirmRegistrationDialog $e")
                webView?.visibility = View.VISIBLE
                return
            }

            try {
                // For example, a 1080 px wide screen gives a 972 px wide dialog, and the height
                // wraps the content.
                val scaledWidth = width.toDouble() * 0.9
                val width: Int = scaledWidth.toInt()
                val height = ViewGroup.LayoutParams.WRAP_CONTENT
                dialog?.window?.setLayout(width, height)
            } catch (e: Exception) {
                AppUtils.helper.recordException(e)
                AppLogger.logValues("EcpAuth", "showConfirmRegistrationDialog $e")
                webView?.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Posts the code from the error body with "Agree" set to "true". Whichever way the call ends,
     * the page is made visible again before anything else happens.
     */
    fun sendConfirmation(code: String) {
        val fragment = GovIdFragment.getInstance()
        val params = HashMap<String, String>()

        AppLogger.logValues(this@GovIdWebViewClient, "User accepted terms")

        params["Code"] = code
        params["Agree"] = true.toString()
        App.requireComponent().getApi().confirmRegistration(params).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread()).subscribe(object : DisposableSingleObserver<Response<Void>>() {

                override fun onSuccess(value: Response<Void>) {
                    val response = value as Response<Void>?
                    AppLogger.logValues(
                        this,
                        "Confirm Reg. On Success ${response?.code()}"
                    )

                    webView?.visibility = View.VISIBLE

                    if (response?.isSuccessful == true) {

                        // A 2xx reply without the login flag does nothing further, so the user
                        // stays on the visible page.
                        if (SharedPrefUtils.getInstance().getBoolean(
                                "IS_LOGED_IN",
                                false
                            )
                        ) {

                            val bundle = Bundle().apply {
                                putString(
                                    "auth_type",
                                    "ecp"
                                )
                            }

                            App.requireAnalytics().logEvent(
                                "auth_type",
                                bundle
                            )

                            val intent = Intent(App.getAppContext(), MainActivity::class.java)
                            intent.addFlags(
                                Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                            )
                            // Started from the fragment's activity rather than the application
                            // context. `overridePendingTransition(0, 0)` suppresses the transition
                            // animation.
                            fragment?.activity?.startActivity(intent)
                            fragment?.activity?.overridePendingTransition(0, 0)
                            // Records the ECP login type here, whereas the direct auth path
                            // records the government ID type.
                            SharedPrefUtils.getInstance().putString(
                                "AUTH_TYPE",
                                "LOGIN_TYPE_ECP"
                            )
                        }
                    } else {
                        // A failed reply is shown to the user and also recorded as an exception
                        // built from the same message.
                        val msg = AppUtils.helper.getErrorMessage(response)
                        fragment?.showMessage(msg, true)
                        AppUtils.helper.recordException(Exception(msg))
                    }
                }

                override fun onError(error: Throwable) {
                    AppLogger.logValues(
                        this,
                        "Confirm Reg. OnError. Error message $error"
                    )
                    webView?.visibility = View.VISIBLE
                    // Passes the fragment along so the helper has it while handling the error.
                    AppUtils.helper.handleError(error, fragment)
                }
            })
    }
}
