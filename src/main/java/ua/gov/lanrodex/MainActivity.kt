/*
 * Hosts three navigation graphs (info, pension fund and profile), each in its own frame. One frame
 * at a time is visible, and its controller is kept in currentController, which back, up and
 * navigate calls act on. onStart wires the destination listeners and the bottom navigation
 * listener, prepares a detached badge view for the info item and sets the three fallback toolbar
 * titles. onResume then restores the frame and title of whichever controller is current. The up
 * button follows hooks that screens call, and a loading indicator blocks touches on the whole
 * window while it shows.
 */
package ua.gov.lanrodex

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.navigation.NavController
import androidx.navigation.Navigation
import app.main.BadgesPresenter
import app.main.BottomNavListener
import app.main.ViewIds
import app.claim.state.SharedPrefUtils
import app.claim.ui2.BaseActivity
import com.google.android.material.bottomnavigation.BottomNavigationItemView
import com.google.android.material.bottomnavigation.BottomNavigationView
import common.ui.extensions.formatName
import ua.gov.lanrodex.models.profile.ProfileResponse
import unnamed.NavDestinationChangedListener

class MainActivity : BaseActivity() {

    /**
     * The controllers are looked up lazily without synchronization, so first access must be on the
     * main thread and after setContentView in onCreate has inflated the nav host fragments.
     */
    val navInfoController by lazy(LazyThreadSafetyMode.NONE) {
        Navigation.findNavController(this, R.id.nav_info_fragment)
    }
    val navProfileController by lazy(LazyThreadSafetyMode.NONE) {
        Navigation.findNavController(this, R.id.nav_profile_fragment)
    }
    val navPfuController by lazy(LazyThreadSafetyMode.NONE) {
        Navigation.findNavController(this, R.id.nav_pfu_fragment)
    }

    private var rootView: View? = null
    /**
     * Assigned only in onCreate and by showInfoNav, showPfuNav and showProfileNav, so it always
     * names the controller whose frame was last made visible.
     */
    var currentController: NavController? = null

    private var badgeCountView: TextView? = null
    /**
     * Inflated in onStart but not attached; updateBadgeCount adds it to the info item only for a
     * positive count.
     */
    private var badgeItemView: View? = null
    private var bottomMenuInfoItem: BottomNavigationItemView? = null
    /**
     * Created anew in each onStart; onResume hands it this activity and asks for badges, and
     * onDestroy clears its view.
     */
    private var presenter: BadgesPresenter? = null
    private var menuInfoFragment: MenuInfoFragment? = null

    // No-op.
    fun onEmptyAction() {}

    // No-op.
    fun onEmptyUpdate() {}

    companion object {
        /**
         * Static fallback titles for each tab, filled in onStart from string resources; reading
         * one before the first onStart throws UninitializedPropertyAccessException.
         */
        lateinit var lastPfuLabel: String
        lateinit var lastInfoLabel: String
        lateinit var lastProfileLabel: String
    }

    override fun setView(view: View?) {
        rootView = view
    }

    override fun getRootView(): View? = rootView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        setView(findViewById<ConstraintLayout>(ViewIds.root_view))
        val toolbar = findViewById<Toolbar>(ViewIds.toolbar)
        setSupportActionBar(toolbar)
        currentController = navInfoController
        showActionBarControls()
    }

    override fun hideProgress2() {
        findViewById<View>(ViewIds.loading_indicator)?.visibility = View.GONE
        // Clearing FLAG_NOT_TOUCHABLE lets the window take touches again; onBackPressed calls this
        // first, so back always lifts the block.
        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
    }

    override fun showProgress2() {
        findViewById<View>(ViewIds.loading_indicator)?.visibility = View.VISIBLE
        // While set, the window ignores every touch, so nothing behind the indicator can be tapped
        // until hideProgress2 runs.
        window.setFlags(
            WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
            WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
        )
    }

    override fun onBackPressed() {
        hideProgress2()
        // Finishes only when popBackStack() returns false. A null currentController gives null,
        // which is not false, so nothing happens.
        if (currentController?.popBackStack() == false) finish()
    }

    override fun onStart() {
        super.onStart()

        val bundle = Bundle()
        // The stored auth type is logged, or "TYPE" when none is stored.
        bundle.putString("user_type", SharedPrefUtils.getInstance().getString("AUTH_TYPE", "TYPE"))
        App.firebaseAnalytics.logEvent("user_type", bundle)

        bottomMenuInfoItem =
            findViewById<BottomNavigationView>(R.id.bottom_navigation).findViewById(R.id.bottom_menu_info)
        // onStart runs again on every return to the foreground, so the badge from the earlier run
        // is detached before a new one is inflated; otherwise the item would keep a stale badge.
        bottomMenuInfoItem?.removeView(badgeItemView)
        // The item is given as parent only for layout params, since attachToRoot is false.
        badgeItemView = LayoutInflater.from(this).inflate(R.layout.item_drawer_menu, bottomMenuInfoItem, false)
        badgeCountView = badgeItemView?.findViewById(R.id.tv_badge_count)

        presenter = App.dagger.createSessionHandle()

        // The info frame is always shown here; onResume, which follows, re-shows the frame of the
        // current controller.
        findViewById<FrameLayout>(ViewIds.nav_info_frame)?.visibility = View.VISIBLE
        findViewById<FrameLayout>(ViewIds.nav_pfu_frame)?.visibility = View.GONE
        findViewById<FrameLayout>(ViewIds.nav_profile_frame)?.visibility = View.GONE

        lastPfuLabel = getString(R.string.menu_pfu_fragment)
        lastInfoLabel = getString(R.string.menu_info_fragment)
        lastProfileLabel = getString(R.string.bottom_menu_profile)

        // Each listener is given its tab index: 0 for the pension fund, 1 for info and 2 for
        // profile.
        navPfuController.addOnDestinationChangedListener(NavDestinationChangedListener(0, this))
        navInfoController.addOnDestinationChangedListener(NavDestinationChangedListener(1, this))
        navProfileController.addOnDestinationChangedListener(NavDestinationChangedListener(2, this))

        val bottomNav = findViewById<BottomNavigationView>(ViewIds.bottom_navigation)
        bottomNav?.setOnNavigationItemSelectedListener(BottomNavListener(this))
    }

    override fun onSupportNavigateUp(): Boolean {
        // popBackStack() is tried only after navigateUp() returns false, and the activity finishes
        // only if both return false. super.onSupportNavigateUp() is returned in every case.
        if (currentController?.navigateUp() == false) {
            if (currentController?.popBackStack() == false) finish()
        }
        return super.onSupportNavigateUp()
    }

    override fun onDestroy() {
        // The presenter is detached from this activity before it is destroyed.
        presenter?.view = null
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()

        presenter?.activity = this
        // menuInfoFragment is still null if the info menu has not created its view yet.
        presenter?.loadBadges(true, menuInfoFragment)

        if (currentController == navInfoController) {
            showInfoNav()
            // If the info graph sits on the screen labelled with the info menu string, the welcome
            // label is shown and also saved as lastInfoLabel. On any other screen, the last saved
            // info label is used.
            if (navInfoController.currentDestination?.label == getString(R.string.menu_info_fragment)) {
                findViewById<Toolbar>(ViewIds.toolbar)?.title = MenuInfoFragment.menuInfoLabel
                lastInfoLabel = MenuInfoFragment.menuInfoLabel
            } else {
                findViewById<Toolbar>(ViewIds.toolbar)?.title = lastInfoLabel
            }
        } else if (currentController == navPfuController) {
            showPfuNav()
            findViewById<Toolbar>(ViewIds.toolbar)?.title = lastPfuLabel
        } else if (currentController == navProfileController) {
            showProfileNav()
            findViewById<Toolbar>(ViewIds.toolbar)?.title = lastProfileLabel
        }
    }

    fun navigateToInfoMain() {
        showInfoNav()

        val title = getString(R.string.menu_info_fragment)
        // Item 0 is the info tab and item 1 the pension fund tab, as the navigate methods below
        // also assume.
        findViewById<BottomNavigationView>(ViewIds.bottom_navigation)?.menu?.getItem(0)?.isChecked = true
        // showInfoNav has just set currentController, so the info graph goes to its main screen.
        // The next line also resets the pension fund graph to its main screen.
        currentController?.navigate(R.id.action_global_main_fragment, null)
        navPfuController.navigate(R.id.action_global_main_fragment, null)
    }

    fun navigateToClaimStep(arguments: Bundle) {
        showPfuNav()
        findViewById<BottomNavigationView>(ViewIds.bottom_navigation)?.menu?.getItem(1)?.isChecked = true
        // After showPfuNav, the pension fund controller receives the arguments for
        // claim_step_five.
        currentController?.navigate(R.id.claim_step_five, arguments)
    }

    fun navigateToAppeal() {
        showInfoNav()
        findViewById<BottomNavigationView>(ViewIds.bottom_navigation)?.menu?.getItem(0)?.isChecked = true
        // The info graph opens the appeal screen, while the pension fund graph is reset to its
        // main screen, as in navigateToInfoMain.
        currentController?.navigate(R.id.action_global_menu_appeal, null)
        navPfuController.navigate(R.id.action_global_main_fragment, null)
    }

    fun showInfoNav() {
        currentController = navInfoController
        findViewById<FrameLayout>(ViewIds.nav_info_frame)?.visibility = View.VISIBLE
        findViewById<FrameLayout>(ViewIds.nav_pfu_frame)?.visibility = View.GONE
        findViewById<FrameLayout>(ViewIds.nav_profile_frame)?.visibility = View.GONE
    }

    fun showActionBarControls() {
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
    }

    fun hideActionBarControls() {
        supportActionBar?.setDisplayHomeAsUpEnabled(false)
        supportActionBar?.setDisplayShowHomeEnabled(false)
    }

    /**
     * Toolbar hooks, under the names the screens of the three graphs call them by (on start,
     * resume, load or stop). Each one brings the toolbar in step with the tab that is shown: on a
     * tab's own menu (a start destination, which has its bottom item's id) the up button is
     * hidden, on any screen below it the up button is shown. The title is kept by
     * NavDestinationChangedListener.
     */
    fun updateToolbar() = syncActionBarControls()

    fun resetScreenMode() = syncActionBarControls()

    fun enableCancelMode() = syncActionBarControls()

    fun onFragmentStarted() = syncActionBarControls()

    fun onFragmentResumed() = syncActionBarControls()

    fun onFormStopped() = syncActionBarControls()

    fun onClaimScreenShown() = syncActionBarControls()

    fun onClaimLoaded() = syncActionBarControls()

    fun onClaimFormResumed() = syncActionBarControls()

    fun onAppealLoaded() = syncActionBarControls()

    private fun syncActionBarControls() {
        // For example, the info graph on R.id.bottom_menu_info hides the up button, and any deeper
        // screen shows it. A null controller or destination falls to else and shows it.
        when (currentController?.currentDestination?.id) {
            R.id.bottom_menu_info, R.id.bottom_menu_pfu, R.id.bottom_menu_profile -> hideActionBarControls()
            else -> showActionBarControls()
        }
    }

    fun showPfuNav() {
        currentController = navPfuController
        findViewById<FrameLayout>(ViewIds.nav_info_frame)?.visibility = View.GONE
        findViewById<FrameLayout>(ViewIds.nav_pfu_frame)?.visibility = View.VISIBLE
        findViewById<FrameLayout>(ViewIds.nav_profile_frame)?.visibility = View.GONE
    }

    fun showProfileNav() {
        currentController = navProfileController
        findViewById<FrameLayout>(ViewIds.nav_info_frame)?.visibility = View.GONE
        findViewById<FrameLayout>(ViewIds.nav_pfu_frame)?.visibility = View.GONE
        findViewById<FrameLayout>(ViewIds.nav_profile_frame)?.visibility = View.VISIBLE
    }

    fun updateBadgeCount(value: Int) {
        // Removing first keeps the badge attached at most once. For example, 0 or a negative count
        // leaves it removed, 42 shows "42" and 150 shows "99+".
        bottomMenuInfoItem?.removeView(badgeItemView)
        when {
            value in 1..99 -> {
                badgeCountView?.text = value.toString()
                bottomMenuInfoItem?.addView(badgeItemView)
            }
            value > 99 -> {
                badgeCountView?.text = "99+"
                bottomMenuInfoItem?.addView(badgeItemView)
            }
            else -> { }
        }
    }

    fun setMenuInfoFragment(fragment: MenuInfoFragment) {
        this.menuInfoFragment = fragment
    }

    fun updateWelcomeProfile(data: ProfileResponse) {
        // The fragment gets the profile in every case; the toolbar title is rebuilt only while the
        // info tab is current.
        menuInfoFragment?.onProfileLoaded(data)

        if (currentController == navInfoController) {
            // The default here is "LOGIN_TYPE_LOGIN", so a missing auth type takes the stored last
            // login name rather than the profile name.
            val login = SharedPrefUtils.getInstance().getString("AUTH_TYPE", "LOGIN_TYPE_LOGIN")
            if (login == "LOGIN_TYPE_LOGIN") {
                val name = SharedPrefUtils.getInstance()
                        .getString("LAST_LOGIN_NAME", "")
                MenuInfoFragment.menuInfoLabel = getString(R.string.welcome) + " " + name
            } else {
                MenuInfoFragment.menuInfoLabel = getString(R.string.welcome) + " " + data.name?.formatName()
            }
            findViewById<Toolbar>(ViewIds.toolbar)?.title = MenuInfoFragment.menuInfoLabel
        }
    }
} // class MainActivity
