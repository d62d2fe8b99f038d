/*
 * Hosts a WebView for the Gov ID sign-in flow. onCreateView publishes the fragment through the
 * companion instance, takes an EcpAuthFragment from the app component as its presenter, and starts
 * startIdGovAuth, whose result reaches GovIdCallback on the main thread. release() later loads the
 * presenter's govIdUrl into the WebView and installs a WebChromeClient that reads the page's
 * console output. A console message holding a link that passes isAuthLink is opened through an
 * ACTION_VIEW intent, with qrUrl carrying that link between callbacks.
 */
package ua.gov.lanrodex.auth

import android.annotation.SuppressLint
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.ConsoleMessage
import android.webkit.WebChromeClient
import android.webkit.WebView
import app.main.ViewIds
import app.auth.ecp.EcpAuthFragment
import app.auth.ecp.GovIdCallback
import app.auth.ecp.GovIdWebViewClient
import app.claim.ui2.BaseFragment
import app.logging.AppLogger
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import ua.gov.lanrodex.App
import ua.gov.lanrodex.R

class GovIdFragment : BaseFragment() {

    /**
     * Created anew in each onCreateView and null before it, so release() loads nothing until the
     * view has been created.
     */
    var authPresenter: EcpAuthFragment? = null

    companion object {

        /**
         * Holds the latest fragment from onCreateView and is not cleared in this class. The
         * JvmName keeps the generated Java getter from clashing with getInstance().
         */
        @JvmStatic
        @get:JvmName("instanceValue")
        var instance: GovIdFragment? = null

        /** The instance under the name GovIdWebViewClient reads it by. */
        fun getInstance(): GovIdFragment? = instance
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val attachToRoot = false
        val fragmentView = inflater.inflate(R.layout.auth_gov_id, container, attachToRoot)
        instance = this;
        authPresenter = App.requireComponent().componentModule.provideEcpAuthFragment()

        // The presenter's view must point here first, since showProgress and the later callback
        // reach the screen through presenter.view.
        authPresenter?.view = this
        authPresenter?.let { presenter ->
            presenter.view?.showProgress()
            // The request runs on the io scheduler and the result is delivered on the main thread.
            App.requireComponent().getApi()
                .startIdGovAuth("F")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(GovIdCallback(presenter))
        }

        // JavaScript must be on for the page to run the scripts whose console messages release()
        // parses.
        fragmentView.findViewById<WebView>(R.id.web_view).settings?.javaScriptEnabled = true;
        fragmentView.findViewById<WebView>(R.id.web_view).webViewClient = GovIdWebViewClient();


        AppLogger.logValues(
            this,
            "js ${fragmentView.findViewById<WebView>(R.id.web_view).settings?.javaScriptCanOpenWindowsAutomatically}"
        );

        return fragmentView
    }


    /**
     * Holds the accepted auth link between console messages; an empty value means nothing is
     * pending, and it is reset after each launch.
     */
    var qrUrl = ""

    private fun isAuthLink(url: String): Boolean {
        val uri = Uri.parse(url)
        val scheme = uri.scheme ?: return false
        val host = uri.host ?: return false
        return (scheme.equals("https", ignoreCase = true) || scheme.equals("http", ignoreCase = true)) &&
            (host.equals("mbnk.app", ignoreCase = true) || host.endsWith(".mbnk.app", ignoreCase = true)) &&
            (uri.path ?: "").startsWith("/auth")
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun release() {

        authPresenter?.let { presenter ->

            val govIdUrl = presenter.govIdUrl

            govIdUrl?.let{
                AppLogger.logValues(
                    this,
                    "authtest fragment ${govIdUrl}"
                );
                (view?.findViewById(ViewIds.web_view) as WebView?)?.loadUrl(govIdUrl)



                (view?.findViewById(ViewIds.web_view) as WebView?)?.let { webView ->

                    webView.settings?.domStorageEnabled = true

                    // Every console line is logged first, then checked for the auth link or the
                    // "SEND by ws" marker.
                    webView.webChromeClient = object : WebChromeClient() {

                        override fun onConsoleMessage(consoleMessage: ConsoleMessage): Boolean {

                            AppLogger.logValues(
                                this@GovIdFragment,
                                "WebView console",
                                consoleMessage.message()
                            );

                            // The page logs the auth link; it is opened in the external app
                            if (consoleMessage.message().contains("mbnk.app/auth")) {

                                qrUrl = consoleMessage.message().replace("qr", "").trim()
                                    .takeIf { isAuthLink(it) } ?: ""

                                if (qrUrl.length > 0) {

                                    val intent = Intent(Intent.ACTION_VIEW);

                                    AppLogger.logValues(
                                        this@GovIdFragment,
                                        "testMono start activity 1. URL: \"$qrUrl\""
                                    );
                                    intent.data = Uri.parse(qrUrl);
                                    // NEW_TASK is required because the activity is started from
                                    // the application context.
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    App.getAppContext().startActivity(intent)


                                    // Clearing the link keeps the "SEND by ws" branch from opening
                                    // it again.
                                    qrUrl = "";

                                }

                            } else {

                                // Handles messages without the auth link; it opens qrUrl only when
                                // qrUrl is non-empty and the message contains "SEND by ws".
                                if (qrUrl.length > 0 && consoleMessage.message()
                                        .contains("SEND by ws")
                                ) {

                                    val intent = Intent(Intent.ACTION_VIEW);

                                    AppLogger.logValues(
                                        this@GovIdFragment,
                                        "testMono start activity 2. URL: \"$qrUrl\""
                                    );
                                    intent.data = Uri.parse(qrUrl);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    App.getAppContext().startActivity(intent)


                                    qrUrl = "";
                                }
                            }

                            // Returning true marks every console message as handled by this
                            // client.
                            return true
                        }
                    }
                }
            }
        }
    }
}
