/*
 * Lets the user pick the booking parameters on spinners and then opens the schedule screen. On
 * each start it shows a hint dialog until the user turns it off, then gets a presenter from the
 * app component and gives it this fragment as its view and the spinners to fill. It attaches
 * item-selected and click listeners built around this fragment. selectedIdOf turns a spinner's
 * selected text into a Reference id. release() either warns that the schedule is empty or passes
 * the presenter's schedules under "scheduleListKey" to the schedule screen.
 */
package ua.gov.lanrodex.reception.appointment

import android.app.AlertDialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatSpinner
import androidx.navigation.Navigation
import app.appointment.booking.AppointmentPresenter
import app.appointment.booking.MonthSpinnerListener
import app.appointment.booking.OpfuSpinnerListener
import app.appointment.booking.ServiceCenterSpinnerListener
import app.appointment.booking.SubjectSpinnerListener
import app.appointment.booking.SubmitClickListener
import app.appointment.booking.YearSpinnerListener
import app.claim.state.SharedPrefUtils
import app.claim.ui2.BaseFragment
import kotlinx.android.synthetic.main.reception_appointment_fragment.*
import ua.gov.lanrodex.App
import ua.gov.lanrodex.MainActivity
import ua.gov.lanrodex.R
import ua.gov.lanrodex.models.claim.Reference

/**
 * Appointment page.
 *
 * Here user chooses basic appointment parameters: branch, month etc.
 *
 * Schedule is loaded after.
 */
class AppointmentFragment : BaseFragment() {

    /**
     * Created in onStart() and given this fragment as its view; stays null until then, so every call goes
     * through a safe call.
     */
    var presenter: AppointmentPresenter? = null

    /**
     * Whether the schedule has already been loaded.
     */
    var scheduleLoaded = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.reception_appointment_fragment, container, false)
    }

    override fun onStart() {
        super.onStart()
        // A new presenter is fetched on every start, replacing the previous one. Its view is set
        // before any populate call.
        presenter = App.requireComponent().observerProvider.get()
        presenter?.view = this

        val shownKey = "APPOINTMENT_HISTORY_HINT_SHOWN"
        // The hint appears on every start until the "don't show" button stores true. That handler
        // writes the same key as a literal, so the two strings must stay equal.
        var shown = SharedPrefUtils.getInstance().getBoolean(shownKey, false)
        if (!shown) {
            AlertDialog.Builder(activity)
                .setCancelable(true)
                .setMessage(getString(R.string.appointment_fragment_info_message))
                .setPositiveButton(
                    getString(R.string.ok)
                ) { dialog: DialogInterface, _: Int -> dialog.dismiss() }
                .setNegativeButton(
                    getString(R.string.dont_show)
                ) { dialog: DialogInterface, _: Int ->
                    SharedPrefUtils.getInstance().writePref("APPOINTMENT_HISTORY_HINT_SHOWN", true)
                    dialog.dismiss()
                }.show()
        }

        // populate spinners
        presenter?.populateMonths(spinner_month)
        presenter?.populateYears(spinner_year)
        presenter?.loadServiceCenters(
            spinner_service_center,
            null,
            null
        )
        presenter?.populateSubjects(spinner_subject)
        presenter?.populateOpfu(spinner_opfu)

        // hide tv_service_center
        tv_service_center?.visibility = View.GONE
        // hide spinner_service_center
        spinner_service_center?.visibility = View.GONE

        spinner_opfu?.onItemSelectedListener = OpfuSpinnerListener(this)
        spinner_service_center?.onItemSelectedListener = ServiceCenterSpinnerListener(this)
        spinner_month?.onItemSelectedListener = MonthSpinnerListener(this)
        spinner_year?.onItemSelectedListener = YearSpinnerListener(this)
        spinner_subject?.onItemSelectedListener = SubjectSpinnerListener(this)
        btn_load_schedule?.setOnClickListener(SubmitClickListener(this))

        (activity as MainActivity).updateToolbar()
    }

    /**
     * A view of this screen by id, or null before the view exists.
     */
    fun <T : View> findView(id: Int): T? = view?.findViewById(id)

    /**
     * Returns the id of the reference selected in a visible spinner, or -1.
     */
    fun selectedIdOf(
        spinner: AppCompatSpinner?,
        map: LinkedHashMap<String, out Reference?>?
    ): Int {
        // -1 is the result for "nothing usable selected".
        var id = -1
        // A null spinner, a hidden spinner or a null map all return -1 without reading the
        // selection.
        if (spinner != null && spinner.getVisibility() == View.VISIBLE && map != null) {
            // Any exception below leaves -1. That covers a selected item that is not a String, a
            // label missing from the map (getValue throws), or a failing toInt().
            try {
                val selection: String = spinner.getSelectedItem() as String
                // For example, a map {"Kyiv" -> Reference with id 12} and the selection "Kyiv"
                // give 12. A label mapped to null, or a reference whose id is null, keeps -1.
                val ref: Reference? = map.getValue(selection)
                val refId = ref?.id
                if (refId != null) {
                    id = refId.toInt()
                }
            } catch (e: Exception) {
                // no changes
            }
        }
        return id
    }

    /**
     * Shows schedule once it has been loaded, or tells the user that it is empty.
     */
    override fun release() {
        // A missing presenter, null schedules or an empty list all show the "empty schedule"
        // dialog and never navigate.
        if (presenter == null
            || presenter!!.schedules == null
            || presenter!!.schedules!!.isEmpty()
        ) {

            val hostActivity = activity
            // The activity is null while the fragment is detached. Then no dialog is shown and the
            // call does nothing.
            if (hostActivity != null) {
                AlertDialog.Builder(hostActivity)
                    .setMessage(getString(R.string.empty_schedule))
                    .setPositiveButton(
                        R.string.ok
                    ) { dialog: DialogInterface, which: Int -> dialog.dismiss() }
                    .setCancelable(true)
                    .show()
            }
            return
        }

        val args = Bundle()
        // AppointmentScheduleFragment reads the list back under this exact key.
        args.putSerializable("scheduleListKey", presenter?.schedules)

        val hostActivity = activity
        // Navigation also needs an attached activity. Without one, the schedules are dropped
        // silently.
        if (hostActivity != null) {
            val navController =
                Navigation.findNavController(
                    hostActivity,
                    R.id.nav_pfu_fragment
                )
            navController.navigate(R.id.reception_appointment_schedule, args)
        }
    }
}
