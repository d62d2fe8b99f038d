/*
 * Shows the services menu and hides or shows its entries according to the loaded profile and the
 * stored sign-in type. onStart fetches a ProfilePresenter, registers this fragment as its listener
 * and applies the visibility rules at once. release re-applies the rules, and onStop unregisters
 * the fragment. onResume and onPause ask MainActivity to refresh its toolbar.
 */
package ua.gov.lanrodex

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.claim.state.SharedPrefUtils
import app.claim.ui2.BaseFragment
import app.main.ViewIds
import app.profile.ui.ProfilePresenter

class MenuPfuFragment : BaseFragment() {
    /**
     * Null until the first onStart; each start replaces it with a presenter from App.dagger.
     */
    var profileStore: ProfilePresenter? = null

    /**
     * The pension rule runs first and the sign-in rule second, so the sign-in rule wins for
     * menu_pension_card_choose_type. A login sign-in hides it even for a pensioner.
     */
    private fun updateMenuVisibility() {
        // When isPention is null, both pension entries keep the visibility they had before.
        if (profileStore?.profile?.isPention != null) {
            if (profileStore?.profile?.isPention == true) {
                view?.findViewById<CustomMenuItem>(ViewIds.menu_pension_card_choose_type)?.visibility =
                    View.VISIBLE
                view?.findViewById<CustomMenuItem>(ViewIds.menu_auto_pens_step_info)?.visibility =
                    View.GONE
            } else {
                view?.findViewById<CustomMenuItem>(ViewIds.menu_pension_card_choose_type)?.visibility =
                    View.GONE
                view?.findViewById<CustomMenuItem>(ViewIds.menu_auto_pens_step_info)?.visibility =
                    View.VISIBLE
            }
        }
        // A missing AUTH_TYPE key yields the default "", which never matches, so nothing is hidden
        // then.
        if (SharedPrefUtils.getInstance().getString(
                "AUTH_TYPE",
                ""
            ) == "LOGIN_TYPE_LOGIN"
        ) {
            view?.findViewById<CustomMenuItem>(ViewIds.menu_claims)?.visibility =
                View.GONE
            view?.findViewById<CustomMenuItem>(ViewIds.menu_digital_doc)?.visibility =
                View.GONE
            view?.findViewById<CustomMenuItem>(ViewIds.menu_change_user_data_step_one)?.visibility =
                View.GONE
            view?.findViewById<CustomMenuItem>(ViewIds.menu_remote_info)?.visibility =
                View.GONE
            view?.findViewById<CustomMenuItem>(ViewIds.menu_pension_card_choose_type)?.visibility =
                View.GONE
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.menu_pfu_fragment, container, false)
    }


    /**
     * Re-applies the rules, so entries follow whatever the profile holds now.
     */
    override fun release() {
        updateMenuVisibility()
    }

    override fun onStop() {
        super.onStop()
        // Pairs with the add in onStart, so a stopped fragment drops off the presenter's listener
        // list.
        profileStore?.listeners?.remove(this)
    }

    override fun onResume() {
        super.onResume()
        // The cast throws if this fragment is hosted by any activity other than MainActivity.
        // The services menu is a tab's start screen: no up button while the services tab shows
        // it.
        val activity = activity as MainActivity
        activity.updateToolbar()
    }

    override fun onPause() {
        super.onPause()
        // Leaving the menu for a screen below it brings the up button back.
        val activity = activity as MainActivity
        activity.updateToolbar()
    }

    override fun onStart() {
        super.onStart()
        // The presenter is assigned before the listener is added and the rules run, since both
        // read this field.
        profileStore = App.dagger.createResource()
        profileStore?.listeners?.add(this)
        updateMenuVisibility()
    }
}
