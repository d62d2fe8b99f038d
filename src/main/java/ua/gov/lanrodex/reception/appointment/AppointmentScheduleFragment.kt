/*
 * Shows the schedule list passed in the arguments and lets the user book a time slot.
 * populateSchedule reads the list under "scheduleListKey". It works out a column count from the
 * display width and TimeSlotAdapter's sizes, then builds a new ScheduleAdapter with this fragment
 * as its click callback. The list is rebuilt on every resume and configuration change. Picking an
 * item opens AppointmentTicketDialog with this fragment as listener, and release() then confirms
 * the ticket and jumps to the reception menu.
 */
package ua.gov.lanrodex.reception.appointment

import android.content.Context
import android.content.res.Configuration
import android.graphics.Point
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.navigation.Navigation
import app.appointment.booking.AppointmentTicketDialog
import app.appointment.booking.ScheduleAdapter
import app.appointment.booking.TimeSlotAdapter
import app.claim.state.ItemClickCallback
import app.logging.AppLogger
import app.claim.ui2.BaseFragment
import common.ui.extensions.showMessage
import kotlinx.android.synthetic.main.reception_appointment_schedule.*
import ua.gov.lanrodex.App
import ua.gov.lanrodex.MainActivity
import ua.gov.lanrodex.R
import ua.gov.lanrodex.models.reception.appointment.schedule.ScheduleItem
import ua.gov.lanrodex.models.reception.appointment.schedule.ScheduleResponse

/**
 * Appointment booking page.
 *
 * Here user can view schedule and apply for an appointment.
 */
class AppointmentScheduleFragment : BaseFragment(), ItemClickCallback<ScheduleItem> {
    var adapter: ScheduleAdapter? = null

    /**
     * Fills the schedule list, fitting the column count to the screen width.
     */
    fun populateSchedule() {
        val args = arguments
        // The arguments must contain this key. A missing bundle or key makes the cast throw.
        val scheduleList =
            args?.getSerializable("scheduleListKey") as ArrayList<ScheduleResponse>

        // The width is read from the app context's window manager, in pixels, for the default
        // display.
        val wm = App.getAppContext().getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val display = wm.defaultDisplay
        val size = Point()
        display.getSize(size)
        val width = size.x
        // For example, width 1080, padding 16, list margin 8, item width 200 and item margin 10
        // give (1080 - 32 + 16) / (200 + 20) = 1064 / 220. Whole-number division makes that 4
        // columns.
        val columnCount = (width - TimeSlotAdapter.horizontalPadding() * 2 + TimeSlotAdapter.listMargin() * 2) /
                (TimeSlotAdapter.itemWidth() + TimeSlotAdapter.itemMargin() * 2)

        AppLogger.logValues(this, "columnCount " + columnCount)

        // A fresh adapter replaces the old one on each call, so the new column count takes effect.
        adapter =
            ScheduleAdapter(scheduleList, this, this, columnCount)
        val recyclerView = recycler_view
        // recycler_view is null before the view exists. Then the adapter is built but not
        // attached.
        if (recyclerView != null) {
            recyclerView.setAdapter(adapter)
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        // Column count depends on the screen width
        populateSchedule()
    }

    override fun onResume() {
        super.onResume()

        populateSchedule()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.reception_appointment_schedule, container, false)
    }

    /**
     * Opens the ticket dialog for the schedule item selected in the list.
     */
    override fun onResult(scheduleItem: ScheduleItem) {
        if (scheduleItem != null) {
            val dialog = AppointmentTicketDialog()
            dialog.scheduleItem = scheduleItem
            dialog.listener = this
            // The dialog gets this fragment as its listener, so the fragment's
            // release runs after the ticket is sent.
            val ft = parentFragmentManager
            // The dialog is shown through the parent fragment manager under the tag "dialog".
            dialog.show(ft, "dialog")
        } else {
            val error_message = getString(R.string.error_message)
            showMessage(error_message)
        }
    }

    override fun release() {
        // This only acts while attached. It shows the confirmation and then navigates away from
        // the schedule with a global action to the reception menu.
        if (getActivity() != null) {
            val ticket_sent_to_pfu = getString(R.string.ticket_sent_to_pfu)
            showMessage(ticket_sent_to_pfu)
            val activity = getActivity()
            val nc =
                Navigation.findNavController(
                    activity as MainActivity,
                    R.id.nav_pfu_fragment
                )
            nc.navigate(R.id.action_global_menu_reception, null)
        }
    }
}
