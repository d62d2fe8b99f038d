/*
 * Shows the signed-in user's profile and two settings actions: choosing the UI mode and signing
 * out. Each onStart gets a presenter from App.dagger, sets this fragment as its view and asks it
 * to load the profile; onStop detaches the view again. setPresenter fills the rows from the
 * presenter's current profile. It also hides the three summary blocks (documents, addresses,
 * pension data) when their fields are empty, or makes them open a child screen. Each child screen
 * gets the whole ProfileResponse as a Serializable argument under the key that screen reads back:
 * "docs", "addresses" or "rzoData". Every screen here casts its activity to MainActivity, so it
 * must be hosted there.
 */
package ua.gov.lanrodex.profile

import android.content.DialogInterface
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatDelegate
import androidx.navigation.NavController
import androidx.navigation.Navigation
import app.profile.ui.ProfilePresenter
import app.claim.state.AppComponents
import app.claim.core.state.AppUtils
import app.claim.state.SharedPrefUtils
import app.claim.ui2.BaseFragment
import app.claim.ui2.Presenter
import app.claim.ui2.ViewContract
import common.ui.extensions.CollectionUtils
import ua.gov.lanrodex.App
import ua.gov.lanrodex.MainActivity
import ua.gov.lanrodex.R
import ua.gov.lanrodex.auth.AuthActivity

/**
 * Shows the user's profile data and the profile settings (UI mode, logout).
 */
class ProfileFragment : BaseFragment() {
    /**
     * Nullable because it is only assigned in onStart. Every earlier call goes through ?. and does
     * nothing.
     */
    private var presenter: ProfilePresenter? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.profile, container, false)
    }

    /**
     * A null activity also skips the block, because isDestroyed == true is false for null.
     */
    override fun onDestroy() {
        // Drop the loaded profile once the hosting activity is gone
        if (activity?.isDestroyed == true) {
            presenter?.profile = null
        }
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        // The profile is a tab's start screen: no up button while the profile tab shows it.
        (activity as MainActivity).updateToolbar()
    }

    /**
     * The view is attached before loadProfile is called, mirroring onStop, which detaches it. The
     * click listeners are set on each start; setOnClickListener keeps only one listener, so
     * restarts replace them rather than stacking them.
     */
    override fun onStart() {
        super.onStart()
        presenter = App.dagger.createResource()
        presenter?.view = this
        presenter?.loadProfile()

        view?.findViewById<LinearLayout>(R.id.ll_change_ui_mode)?.setOnClickListener {
            // Index into R.array.ui_mode: follow the system where supported, otherwise light
            val currDefaultUIMode =
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) 2
                else 0
            // The saved position preselects the dialog row. For example, on API 28 or higher with
            // nothing saved, row 2 is checked.
            val currUIMode = SharedPrefUtils.getInstance().getInt("UI_MODE", currDefaultUIMode)
            val checkedItem = currUIMode
            val elements = resources.getStringArray(R.array.ui_mode)
            // The checked row is read from the dialog's ListView because, for a positive button,
            // which is BUTTON_POSITIVE rather than a row index.
            val okListener =
                DialogInterface.OnClickListener { dialog, which ->
                    dialog.dismiss()
                    val lw = (dialog as AlertDialog).listView
                    val checkedItemPosition = lw.checkedItemPosition

                    // The row order must match R.array.ui_mode. Any other position, such as -1
                    // when no row is checked, falls back to light mode.
                    when (checkedItemPosition) {
                        0 -> AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)
                        1 -> AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES)
                        2 -> AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM)
                        else -> AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)
                    }

                    // commit() writes synchronously, so the next read of UI_MODE sees the new
                    // position. The analytics event carries the position as a string, for example
                    // "1" for the dark row.
                    val prefs = SharedPrefUtils.getInstance()
                    prefs.editor!!.putInt("UI_MODE", checkedItemPosition)
                    prefs.editor!!.commit()
                    val bundle = Bundle()
                    bundle.putString("ui_mode", checkedItemPosition.toString())
                    App.requireAnalytics().logEvent("ui_mode", bundle)
                }
            val cancelListener =
                DialogInterface.OnClickListener { dialog, which ->
                    dialog.dismiss()
                }

            // With a null item listener, tapping a row only moves the check mark; nothing is
            // applied until OK. Cancel, back or an outside tap leaves the mode as it was.
            AlertDialog.Builder(this.activity as MainActivity)
                .setSingleChoiceItems(elements, checkedItem, null)
                .setPositiveButton(R.string.ok, okListener)
                .setNegativeButton(R.string.cancel, cancelListener)
                .setCancelable(true)
                .show()
        }

        // Signing out logs an event with no parameters, resets the two flags to false and removes
        // both cookie entries before opening the sign-in screen.
        view?.findViewById<LinearLayout>(R.id.ll_logout)?.setOnClickListener {
            val appComponents = AppComponents()
            appComponents.inject()
            //send event
            val bundle: Bundle? = null
            App.requireAnalytics().logEvent("profile_logout", bundle)

            SharedPrefUtils.getInstance().putBoolean("IS_TEST_SERVER", false)
            SharedPrefUtils.getInstance().putBoolean("IS_LOGED_IN", false)
            // The session cookies go too, so nothing after sign-out is sent as the signed-out person.
            SharedPrefUtils.getInstance().remove("FULL_COOKIES")
            SharedPrefUtils.getInstance().remove("SID_COOCKIES")
            // FLAG_ACTIVITY_NEW_TASK is needed to start from the application context.
            // FLAG_ACTIVITY_CLEAR_TASK removes MainActivity and the rest of the task, so back does
            // not return to the profile.
            val i: Intent = Intent(App.getAppContext(), AuthActivity::class.java)
            i.addFlags(
                Intent.FLAG_ACTIVITY_NEW_TASK or
                        Intent.FLAG_ACTIVITY_CLEAR_TASK
            )
            App.getAppContext().startActivity(i)
        }
    }

    override fun onStop() {
        super.onStop()
        // Clearing the view means the presenter no longer refers to this fragment while it is
        // stopped.
        presenter?.view = null
        // Leaving the profile for a screen below it brings the up button back.
        (activity as MainActivity).updateToolbar()
    }

    override fun setPresenter(pr: Presenter<ViewContract>) {
        // Nothing is rendered until the presenter holds a profile; with a null profile the call
        // changes nothing.
        val profile = presenter?.profile
        if (profile != null) {
            (activity as MainActivity).updateWelcomeProfile(profile)
            val fullName: String?
            val lastLoginType =
                SharedPrefUtils.getInstance().getString("AUTH_TYPE", "")
            // After a "LOGIN_TYPE_LOGIN" sign-in, the name comes from the stored LAST_LOGIN_NAME.
            // Any other or missing AUTH_TYPE (default "") uses profile.fullName.
            fullName = if (lastLoginType == "LOGIN_TYPE_LOGIN") {
                 SharedPrefUtils.getInstance().getString("LAST_LOGIN_NAME", "")
            } else {
                profile.fullName
            }

            // The name row passes null as its container; every other row hands the helper its
            // container, value view and separator together.
            AppUtils.helper.setTextOrHide(
                CollectionUtils.formatName(fullName), null,
                view?.findViewById<TextView>(R.id.tv_fio)
            )

            AppUtils.helper.setTextOrHide(
                CollectionUtils.formatValue(profile.sexName),
                view?.findViewById<LinearLayout>(R.id.ll_gender),
                view?.findViewById<TextView>(R.id.tv_gender_value),
                view?.findViewById<View>(R.id.separator_gender)
            )

            AppUtils.helper.setTextOrHide(
                profile.regNumber,
                view?.findViewById<LinearLayout>(R.id.ll_insurance_number),
                view?.findViewById<TextView>(R.id.tv_insurance_number_value),
                view?.findViewById<View>(R.id.separator_ins)
            )

            AppUtils.helper.setTextOrHide(
                profile.email,
                view?.findViewById<LinearLayout>(R.id.ll_email),
                view?.findViewById<TextView>(R.id.tv_email_value),
                view?.findViewById<View>(R.id.separator_email)
            )

            AppUtils.helper.setTextOrHide(
                profile.phone,
                view?.findViewById<LinearLayout>(R.id.ll_phone_number),
                view?.findViewById<TextView>(R.id.tv_phone_number_value),
                view?.findViewById<View>(R.id.separator_phone_number)
            )

            // The two date fields go through setDateOrHide instead of the text variant.
            AppUtils.helper.setDateOrHide(
                profile.birthDate,
                view?.findViewById<LinearLayout>(R.id.ll_birth_date),
                view?.findViewById<TextView>(R.id.tv_birth_date_value),
                view?.findViewById<View>(R.id.separator_birth_date)
            )

            AppUtils.helper.setDateOrHide(
                profile.awardDt,
                view?.findViewById<LinearLayout>(R.id.ll_tv_award_date),
                view?.findViewById<TextView>(R.id.tv_award_date_value),
                view?.findViewById<View>(R.id.separator_award_date)
            )

            // The documents block is hidden only when all four single documents are null and the
            // docs list is null or empty. A single non-null field keeps it clickable.
            if ((profile.docInsur == null) &&
                (profile.docPassport == null) &&
                (profile.docElectroPens == null) &&
                (profile.docs == null || profile.docs.isEmpty()) &&
                (profile.docPens == null)
            ) {
                view?.findViewById<LinearLayout>(R.id.ll_rzo_docs)?.visibility = View.GONE
                view?.findViewById<View>(R.id.separator_rzo_docs)?.visibility = View.GONE
            } else {
                view?.findViewById<LinearLayout>(R.id.ll_rzo_docs)?.setOnClickListener {
                    App.requireAnalytics().logEvent("profile_rzo_docs_clicked", null)
                    // The controller is looked up from MainActivity through the
                    // nav_profile_fragment host. The destination must be reachable from its graph.
                    val navMain: NavController =
                        Navigation.findNavController(activity as MainActivity, R.id.nav_profile_fragment)
                    val args = Bundle()
                    args.putSerializable("docs", profile)
                    navMain.navigate(R.id.profile_doc, args)
                }
            }
            // The addresses block counts as empty only when all three addresses are null.
            if ((profile.addressBorn == null) &&
                (profile.addressLive == null) &&
                (profile.addressRegister == null)
            ) {
                view?.findViewById<LinearLayout>(R.id.ll_addresses)?.visibility = View.GONE
                view?.findViewById<View>(R.id.separator_addresses)?.visibility = View.GONE
            } else {
                view?.findViewById<LinearLayout>(R.id.ll_addresses)?.setOnClickListener {
                    App.requireAnalytics().logEvent("profile_addresses_clicked", null)
                    val navMain: NavController =
                        Navigation.findNavController(activity as MainActivity, R.id.nav_profile_fragment)
                    val args = Bundle()
                    args.putSerializable("addresses", profile)
                    navMain.navigate(R.id.profile_addresses, args)
                }
            }
            val expFull = profile.expFull
            val lastContribDt = profile.lastContribDt
            // A null isNotFull stays null and counts as absent. false becomes the "no" string, so
            // it still keeps the pension block visible.
            val isNotFullFlag = profile.isNotFull?.let { bool ->
                if (bool) getString(R.string.yes) else getString(R.string.no)
            }

            if (expFull == null && lastContribDt == null && isNotFullFlag == null) {
                view?.findViewById<LinearLayout>(R.id.ll_rzo_data)?.visibility = View.GONE
                view?.findViewById<View>(R.id.separator_rzo_data)?.visibility = View.GONE
            } else {
                // Visibility is set back explicitly, so a block hidden by an earlier render
                // appears again once data arrives for it.
                view?.findViewById<LinearLayout>(R.id.ll_rzo_data)?.visibility = View.VISIBLE
                view?.findViewById<View>(R.id.separator_rzo_data)?.visibility = View.VISIBLE
                view?.findViewById<LinearLayout>(R.id.ll_rzo_data)?.setOnClickListener {
                    App.requireAnalytics().logEvent("profile_rzo_clicked", null)
                    val navMain: NavController =
                        Navigation.findNavController(activity as MainActivity, R.id.nav_profile_fragment)
                    val args = Bundle()
                    args.putSerializable("rzoData", profile)
                    navMain.navigate(R.id.profile_rzo_data, args)
                }
            }
        }
    }
}
