package ua.gov.lanrodex

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import app.main.ViewIds
import app.claim.state.SharedPrefUtils
import app.claim.ui2.BaseFragment
import app.claim.ui2.Presenter
import app.claim.ui2.ViewContract
import app.logging.AppLogger
import app.pension.ui.PensionInfoPresenter
import app.profile.ui.ProfilePresenter
import ext.text.format.formatAmount
import ua.gov.lanrodex.models.profile.ProfileResponse

/**
 * Info tab screen showing pension amount, insurance length and menu badges. Its label is shared
 * through the companion with MainActivity.
 */
class MenuInfoFragment : BaseFragment() {
    companion object {
        /**
         * Initialised from the application context the first time the companion is used.
         * MainActivity later overwrites it with the welcome text.
         */
        @JvmStatic
        var menuInfoLabel: String = App.getAppContext().getString(R.string.menu_info_fragment)
    }

    private var pensInfoModel: PensionInfoPresenter? = null
    private var profileInfo: ProfilePresenter? = null

    /**
     * The host activity must be a MainActivity, otherwise the cast throws ClassCastException. The
     * fragment registers itself there so profile and badge updates can reach it.
     */
    override fun a(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstance: Bundle?
    ): View? {

        (o() as MainActivity).setMenuInfoFragment(this)
        pensInfoModel = App.dagger.pensionInfoPresenterProvider.get()
        return inflater.inflate(R.layout.menu_info_fragment, container, false)
    }

    override fun ga() {
        // Cached pension info is dropped only when the host activity is being destroyed. Otherwise
        // it survives and fills the next view at once.
        if (o()?.isDestroyed == true) {
            pensInfoModel?.pensInfo = null
        }
        super.ga()
    }

    override fun ra() {
        super.ra()
        App.dagger.badgesPresenter().loadBadges(false, this)
        profileInfo = App.dagger.profilePresenter()
        updatePensionValue()
        updateProfileViews(profileInfo?.profile)

        // An empty default means only an explicit login type hides these menu items.
        val userType = SharedPrefUtils.getInstance().getString("AUTH_TYPE", "")
        if (userType == "LOGIN_TYPE_LOGIN") {
            Q()?.findViewById<CustomMenuItem>(ViewIds.menu_messages)?.visibility = View.GONE
            Q()?.findViewById<CustomMenuItem>(ViewIds.menu_docs)?.visibility = View.GONE
            Q()?.findViewById<CustomMenuItem>(ViewIds.menu_employment_history)?.visibility = View.GONE
            Q()?.findViewById<CustomMenuItem>(ViewIds.menu_disability)?.visibility = View.GONE
            Q()?.findViewById<CustomMenuItem>(ViewIds.menu_pension_card)?.visibility = View.GONE
        }
    }

    override fun ta() {
        super.ta()
        pensInfoModel?.view = null
        (o() as MainActivity).showActionBarControls()
    }

    fun updatePensionValue() {
        val pensInfo = pensInfoModel?.pensInfo
        if (pensInfo != null) {
            // A missing appointed sum is shown as 0.0, formatted, followed by the currency string.
            val pensionValue = pensInfo.pensSumAppointed ?: 0.0
            Q()?.findViewById<TextView>(ViewIds.tv_pension_value)
                ?.text = "${pensionValue.formatAmount()}${a(R.string.currency)}"
        } else {
            // With no pension info yet, "0" plus the currency is shown until loading completes.
            Q()?.findViewById<TextView>(ViewIds.tv_pension_value)
                ?.text = "0${a(R.string.currency)}"
        }
    }

    /**
     * The given presenter is ignored. This hook only refreshes the pension value.
     */
    override fun setPresenter(presenter: Presenter<ViewContract>) {
        updatePensionValue()
    }

    fun updateBadgeCounts(appealCount: Int, messageCount: Int) {
        setBadgeValue(Q()?.findViewById<CustomMenuItem>(ViewIds.menu_messages)?.badgeCount, messageCount)
        setBadgeValue(Q()?.findViewById<CustomMenuItem>(ViewIds.menu_appeals)?.badgeCount, appealCount)
    }

    fun onProfileLoaded(profile: ProfileResponse?) {
        updateProfileViews(profile)
    }

    fun updateProfileViews(profile: ProfileResponse?) {
        // A null profile leaves every view as it was.
        if (profile != null) {
            val isPension = profile.isPention == true
            AppLogger.logEntrance(this, "isPention " + isPension)
            if (isPension) {
                Q()?.findViewById<Group>(ViewIds.group_pension)?.visibility = View.VISIBLE
                Q()?.findViewById<CustomMenuItem>(ViewIds.menu_pension)?.visibility = View.VISIBLE
                // The view is attached before loading so the result can be delivered back. ta()
                // clears it again.
                pensInfoModel?.view = this
                pensInfoModel?.loadPensInfo()
                Q()?.findViewById<CustomMenuItem>(ViewIds.menu_pension_card)?.visibility = View.VISIBLE
            } else {
                Q()?.findViewById<CustomMenuItem>(ViewIds.menu_pension)?.visibility = View.GONE
                Q()?.findViewById<Group>(ViewIds.group_pension)?.visibility = View.GONE
                Q()?.findViewById<CustomMenuItem>(ViewIds.menu_pension_card)?.visibility = View.GONE
            }

            val years = profile.expYears ?: 0
            val months = profile.expMonthes ?: 0
            val days = profile.expDays ?: 0

            // For example, 3 years, 2 months and 15 days gives "3" + year + " 2" + month + " 15" +
            // day. Null parts count as 0.
            val insurance = "" + years +
                    App.getAppContext().getString(R.string.year) + " " +
                    months + App.getAppContext().getString(R.string.month) + " " +
                    days + App.getAppContext().getString(R.string.day)

            Q()?.findViewById<TextView>(ViewIds.tv_insurance_exp_value)?.text = insurance
        }
    }

    /**
     * Zero or negative counts hide the badge instead of showing a number.
     */
    fun setBadgeValue(textView: TextView?, value: Int) {
        if (value > 0) {
            textView?.visibility = View.VISIBLE
            textView?.text = value.toString()
        } else {
            textView?.visibility = View.GONE
        }
    }
} // class MenuInfoFragment
