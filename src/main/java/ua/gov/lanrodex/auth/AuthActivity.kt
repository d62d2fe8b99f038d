/*
 * Routes users either into the app or through sign-in. On creation, a saved logged-in flag sends
 * them straight to one of two main screens; otherwise the auth layout is shown, and its navigation
 * host drives the sign-in screens. The help and document-verification icons navigate inside that
 * host and log analytics events. A loading indicator, toggled by showProgress2 and hideProgress2,
 * blocks touches while it is shown and also gates back navigation.
 */
package ua.gov.lanrodex.auth

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.navigation.Navigation
import app.claim.state.SharedPrefUtils
import app.claim.ui2.BaseActivity
import ua.gov.lanrodex.App
import ua.gov.lanrodex.MainActivity
import ua.gov.lanrodex.R
import ua.gov.lanrodex.kmes.KmesActivity

class AuthActivity : BaseActivity() {

    /**
     * Set by setView from onCreate, and stays null when onCreate redirects an already logged-in
     * user.
     */
    private var rootView: View? = null

    companion object {
        /**
         * Key of the boolean argument that showZalriTor puts in the verification destination's
         * bundle.
         */
        fun getStartedFromAuthActivityKey(): String {
            return "startedFromAuthActivity"
        }
    }

    override fun onBackPressed() {
        // Back navigation is ignored while the loading indicator is shown
        findViewById<View>(R.id.loading_indicator)?.let {
            // GONE means no progress is showing. If the layout has no indicator view, the let
            // block never runs and back does nothing.
            if (it.visibility == View.GONE) {
                super.onBackPressed()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val sharedPref = SharedPrefUtils.getInstance()

        if (sharedPref.getBoolean("IS_LOGED_IN", false)) {
            val loginType = sharedPref.getString("LOGIN_TYPE", "F")
            val authType = sharedPref.getString("AUTH_TYPE", "LOGIN_TYPE_LOGIN")
            val mainActivity: Intent =
                if (loginType == "I" && authType == "LOGIN_TYPE_ECP") {
                    Intent(this@AuthActivity, KmesActivity::class.java)
                } else {
                    Intent(this@AuthActivity, MainActivity::class.java)
                }
            // Clearing the task removes this activity from the back stack, so back from the main
            // screen cannot return here; the zero transition and finish make the hop invisible.
            mainActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            startActivity(mainActivity)
            overridePendingTransition(0, 0)
            finish()
        } else {

            setContentView(R.layout.auth_activity)

            setView(findViewById<ConstraintLayout>(R.id.root_view))
        }
    }

    override fun onStart() {
        super.onStart()
        // These lookups are null-safe because the redirect path in onCreate never inflates a
        // layout.
        findViewById<ImageView>(R.id.iv_help)?.setOnClickListener {
            val navController = Navigation.findNavController(this, R.id.auth_nav_host_fragment)
            navController.navigate(R.id.help_fragment, null)
            App.requireAnalytics().logEvent("show_help_dialog", null)
        }

        findViewById<ImageView>(R.id.iv_doc_verification)?.setOnClickListener {
            showZalriTor()
        }
    }

    override fun setView(view: View?) {
        rootView = view
    }

    override fun getRootView(): View? {
        return rootView
    }

    override fun hideProgress2() {
        runOnUiThread {
            findViewById<View>(R.id.loading_indicator)?.visibility = View.GONE
            window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
        }
    }

    override fun showProgress2() {
        runOnUiThread {
            findViewById<View>(R.id.loading_indicator)?.visibility = View.VISIBLE
            // FLAG_NOT_TOUCHABLE makes the window ignore all touches until hideProgress2 clears
            // it, and runOnUiThread lets background callers use both methods.
            window.setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
        }
    }

    fun showZalriTor() {
        val navController = Navigation.findNavController(this, R.id.auth_nav_host_fragment)
        val bundle = Bundle()
        bundle.putBoolean(getStartedFromAuthActivityKey(), true)
        navController.navigate(R.id.menu_verification, bundle)
        App.requireAnalytics().logEvent("show_doc_verification_from_main_screen", null)
    }
}
