/*
 * Shows the info tab's menu with the pension amount, insurance experience, badge counts and the
 * items each user type may see. On view creation it registers itself with MainActivity, which
 * later forwards profile data to it. Each resume fetches a new profile presenter, reloads badges
 * and fills views from its cached profile. Pension details are loaded only for pensioners, and the
 * fragment stays attached as the pension presenter's view until onStop.
 */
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
import common.ui.extensions.formatAmount
import ua.gov.lanrodex.models.profile.ProfileResponse

class MenuInfoFragment : BaseFragment() {
    companion object {
        @JvmStatic
        var menuInfoLabel: String = App.getAppContext().getString(R.string.menu_info_fragment)
    }

    private var pensInfoModel: PensionInfoPresenter? = null
    private var profileInfo: ProfilePresenter? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstance: Bundle?
    ): View? {

        (activity as MainActivity).setMenuInfoFragment(this)
        // The pension presenter is resolved once per view creation and reused by
        // updatePensionValue and updateProfileViews.
        pensInfoModel = App.dagger.resolverProvider.get()
        return inflater.inflate(R.layout.menu_info_fragment, container, false)
    }

    override fun onDestroy() {
        // Pension info is cleared only when the whole activity is being destroyed; otherwise
        // pensInfo is left as it is.
        if (activity?.isDestroyed == true) {
            pensInfoModel?.pensInfo = null
        }
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        // The info menu is a tab's start screen: no up button while the info tab shows it.
        (activity as MainActivity).updateToolbar()
        // The fragment passes false here, where MainActivity passes true.
        App.dagger.createSessionHandle().loadBadges(false, this)
        profileInfo = App.dagger.createResource()
        updatePensionValue()
        // A null profile leaves every profile view as it was.
        updateProfileViews(profileInfo?.profile)

        val userType = SharedPrefUtils.getInstance().getString("AUTH_TYPE", "")
        // The auth type defaults to "" here, so only an explicit "LOGIN_TYPE_LOGIN" hides these
        // five items.
        if (userType == "LOGIN_TYPE_LOGIN") {
            view?.findViewById<CustomMenuItem>(ViewIds.menu_messages)?.visibility = View.GONE
            view?.findViewById<CustomMenuItem>(ViewIds.menu_docs)?.visibility = View.GONE
            view?.findViewById<CustomMenuItem>(ViewIds.menu_employment_history)?.visibility = View.GONE
            view?.findViewById<CustomMenuItem>(ViewIds.menu_disability)?.visibility = View.GONE
            view?.findViewById<CustomMenuItem>(ViewIds.menu_pension_card)?.visibility = View.GONE
        }
    }

    override fun onStop() {
        super.onStop()
        pensInfoModel?.view = null
        // Leaving the menu for a screen below it brings the up button back.
        (activity as MainActivity).updateToolbar()
    }

    fun updatePensionValue() {
        val pensInfo = pensInfoModel?.pensInfo
        if (pensInfo != null) {
            // A null appointed sum is shown as 0.0 formatted, while missing pension info gives a
            // literal "0" followed by the currency.
            val pensionValue = pensInfo.pensSumAppointed ?: 0.0
            view?.findViewById<TextView>(ViewIds.tv_pension_value)
                ?.text = "${pensionValue.formatAmount()}${getString(R.string.currency)}"
        } else {
            view?.findViewById<TextView>(ViewIds.tv_pension_value)
                ?.text = "0${getString(R.string.currency)}"
        }
    }

    /**
     * The presenter passed in is not stored; the pension text is redrawn from pensInfoModel.
     */
    override fun setPresenter(presenter: Presenter<ViewContract>) {
        updatePensionValue()
    }

    fun updateBadgeCounts(appealCount: Int, messageCount: Int) {
        // The messages badge gets messageCount and the appeals badge gets appealCount, which is
        // the reverse of the parameter order.
        setBadgeValue(view?.findViewById<CustomMenuItem>(ViewIds.menu_messages)?.getBadgeCount(), messageCount)
        setBadgeValue(view?.findViewById<CustomMenuItem>(ViewIds.menu_appeals)?.getBadgeCount(), appealCount)
    }

    fun onProfileLoaded(profile: ProfileResponse?) {
        updateProfileViews(profile)
    }

    fun updateProfileViews(profile: ProfileResponse?) {
        if (profile != null) {
            // A null isPention counts as not a pensioner.
            val isPension = profile.isPention == true
            AppLogger.logEntrance(this, "isPention " + isPension)
            if (isPension) {
                view?.findViewById<Group>(ViewIds.group_pension)?.visibility = View.VISIBLE
                view?.findViewById<CustomMenuItem>(ViewIds.menu_pension)?.visibility = View.VISIBLE
                // The view is attached before loading so the result can be delivered back. onStop()
                // clears it again.
                pensInfoModel?.view = this
                pensInfoModel?.loadPensInfo()
                // Pensioners with the login auth type never see the pension card item.
                if (SharedPrefUtils.getInstance().getString("AUTH_TYPE", "") != "LOGIN_TYPE_LOGIN") {
                    view?.findViewById<CustomMenuItem>(ViewIds.menu_pension_card)?.visibility = View.VISIBLE
                }
            } else {
                view?.findViewById<CustomMenuItem>(ViewIds.menu_pension)?.visibility = View.GONE
                view?.findViewById<Group>(ViewIds.group_pension)?.visibility = View.GONE
                view?.findViewById<CustomMenuItem>(ViewIds.menu_pension_card)?.visibility = View.GONE
            }

            val years = profile.expYears ?: 0
            val months = profile.expMonthes ?: 0
            val days = profile.expDays ?: 0

            // For example, expYears 3, expMonthes null and expDays 12 give "3", the year string, "
            // 0", the month string, " 12" and the day string.
            val insurance = "" + years +
                    App.getAppContext().getString(R.string.year) + " " +
                    months + App.getAppContext().getString(R.string.month) + " " +
                    days + App.getAppContext().getString(R.string.day)

            view?.findViewById<TextView>(ViewIds.tv_insurance_exp_value)?.text = insurance
        }
    }

    fun setBadgeValue(textView: TextView?, value: Int) {
        // A count of 5 shows "5", and 0 or less hides the badge; unlike updateBadgeCount, there is
        // no 99+ cap.
        if (value > 0) {
            textView?.visibility = View.VISIBLE
            textView?.text = value.toString()
        } else {
            textView?.visibility = View.GONE
        }
    }
} // class MenuInfoFragment
