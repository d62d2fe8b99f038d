/*
 * Shows the sign-in choice screen. Three buttons navigate the activity's auth navigation host to
 * the login, key-signature or gov-id sign-in destinations, and a fourth opens ZennoRaActivity as a
 * separate activity.
 */
package ua.gov.lanrodex.auth

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.navigation.Navigation
import app.claim.ui2.BaseFragment
import ua.gov.lanrodex.R
import ua.gov.lanrodex.zennora.ZennoRaActivity

class AuthFragment : BaseFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.auth_fragment, container, false)

        view?.findViewById<Button>(R.id.btn_auth_login)?.setOnClickListener {
            // The fragment may already be detached when the click arrives; activity is then null
            // and the click is dropped. The nav controller comes from the host activity's
            // auth_nav_host_fragment, so this fragment must live inside that host.
            activity?.let { activity ->
                val navController = Navigation.findNavController(activity, R.id.auth_nav_host_fragment)
                navController.navigate(R.id.auth_login_fragment, null)

            }
        }

        view?.findViewById<Button>(R.id.btn_auth_signature)?.setOnClickListener {
            activity?.let { activity ->
                val navController = Navigation.findNavController(activity, R.id.auth_nav_host_fragment)
                navController.navigate(R.id.auth_ecp_fragment, null)

            }
        }

        view?.findViewById<Button>(R.id.btn_gov_id_login)?.setOnClickListener {
            activity?.let { activity ->
                val navController = Navigation.findNavController(activity, R.id.auth_nav_host_fragment)
                navController.navigate(R.id.auth_gov_id_fragment, null)

            }
        }

        view?.findViewById<Button>(R.id.btn_feedback)?.setOnClickListener {
            openZennoRa()
        }

        return view
    }

    /**
     * This starts a new activity rather than a navigation destination, so it opens on top of the
     * auth activity.
     */
    private fun openZennoRa() {
        activity?.let {
            startActivity(Intent(it, ZennoRaActivity::class.java))
        }
    }
}
