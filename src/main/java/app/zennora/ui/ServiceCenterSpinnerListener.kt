/*
 * Reacts to a choice in the service-center spinner. It toggles the spinner's label and, once
 * scanEnabled is set and hasResult is clear, reloads the staff spinner. Positions above 1 load
 * staff by the chosen center's id from the presenter's offices map. Positions 0 and 1 fall back to
 * the unit chosen in the opfu spinner.
 */
package app.zennora.ui

import android.view.View
import android.widget.AdapterView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatSpinner
import androidx.core.content.ContextCompat
import app.main.ViewIds
import ua.gov.lanrodex.App
import ua.gov.lanrodex.R
import ua.gov.lanrodex.zennora.ZennoRaActivity

class ServiceCenterSpinnerListener: AdapterView.OnItemSelectedListener {

    private var activity: ZennoRaActivity

    constructor(activity: ZennoRaActivity) {
        this.activity = activity
    }

    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        val spinnerServiceCenter = activity.findViewById<AppCompatSpinner>(ViewIds.spinner_service_center)
        val textServiceCenter = activity.findViewById<TextView>(ViewIds.tv_service_center)
        // As in the other spinner listeners, the label is visible only while the spinner is
        // visible and a position above 0 is selected.
        if (spinnerServiceCenter?.visibility == View.VISIBLE) {
            if (position > 0) {
                textServiceCenter?.visibility = View.VISIBLE
            } else {
                textServiceCenter?.visibility = View.GONE
            }
        } else {
            textServiceCenter?.visibility = View.GONE
        }
        view?.let {
            (view as TextView).setTextColor(ContextCompat.getColor(App.getContext(), R.color.spinner_text_color))
        }
        // hasResult stays true for 500 ms after OpfuSpinnerListener fills this spinner, so a
        // selection in that window does not start a second staff load.
        if(activity.scanEnabled && !activity.hasResult) {
            if (position > 1) {
                val offices = activity.presenter?.offices
                val officeId = if (offices != null) {
                    val selection = activity.findViewById<AppCompatSpinner>(ViewIds.spinner_service_center)?.selectedItem as String?
                    val selOffice = offices[selection]
                    // A missing map or unknown label gives an empty id instead of a number.
                    selOffice?.id ?: ""
                } else {
                    ""
                }
                activity.presenter?.loadStaffByCenter(activity.findViewById(ViewIds.spinner_staff_full_name), officeId, activity.findViewById(ViewIds.tv_staff_full_name), null)
            } else {
                // Example: with position 1 selected and the opfu label mapped to id 5 in
                // opfuItems, staff is loaded for unit 5; an unmatched label gives 0.
                val offices = activity.presenter?.opfuItems
                val pfuUnitId = if (offices != null) {
                    val selection = activity.findViewById<AppCompatSpinner>(ViewIds.spinner_opfu)?.selectedItem as String?
                    val selOffice = offices[selection]
                    selOffice?.id ?: 0
                } else {
                    0
                }
                activity.presenter?.loadStaffByCenterId(activity.findViewById(ViewIds.spinner_staff_full_name), pfuUnitId, activity.findViewById(ViewIds.tv_staff_full_name), null)
            }
            activity.findViewById<AppCompatSpinner>(ViewIds.spinner_staff_full_name)?.visibility = View.VISIBLE
        }
    }

    override fun onNothingSelected(parent: AdapterView<*>?) {

    }
}
