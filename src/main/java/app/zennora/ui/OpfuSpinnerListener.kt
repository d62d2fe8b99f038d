/*
 * Reacts to a choice in the opfu spinner. It toggles the spinner's label, finds the chosen unit's
 * id by its label, and then either hides the service-center controls or fills the service-center
 * and staff spinners for that unit. Those loads run only once scanEnabled is set. The hasResult
 * flag it raises for a short time is read by ServiceCenterSpinnerListener, which skips its own
 * staff load while the flag is set.
 */
package app.zennora.ui

import android.os.Handler
import android.view.View
import android.widget.AdapterView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatSpinner
import androidx.core.content.ContextCompat
import app.main.ViewIds
import ua.gov.lanrodex.App
import ua.gov.lanrodex.R
import ua.gov.lanrodex.zennora.ZennoRaActivity

class OpfuSpinnerListener : AdapterView.OnItemSelectedListener {

    private var activity: ZennoRaActivity

    constructor(activity: ZennoRaActivity) {
        this.activity = activity
    }

    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        val spinnerOpfu = activity.findViewById<AppCompatSpinner>(ViewIds.spinner_opfu)
        val textOpfu = activity.findViewById<TextView>(ViewIds.tv_opfu)
        // The label shows only while the spinner itself is visible and a position above 0 is
        // chosen, so position 0 counts as no choice.
        if (spinnerOpfu?.visibility == View.VISIBLE) {
            if (position > 0) {
                textOpfu?.visibility = View.VISIBLE
            } else {
                textOpfu?.visibility = View.GONE
            }
        } else {
            textOpfu?.visibility = View.GONE
        }
        view?.let {
            (view as TextView).setTextColor(ContextCompat.getColor(App.getContext(), R.color.spinner_text_color))
        }
        val offices = activity.presenter?.opfuItems
        // The id comes from the presenter's opfuItems map, keyed by the selected label; a missing
        // map or unknown label gives 0.
        val pfuUnitId = if (offices != null) {
            val selection = activity.findViewById<AppCompatSpinner>(ViewIds.spinner_opfu)?.selectedItem as String
            offices[selection]?.id ?: 0
        } else {
            0
        }
        // Id 28000 hides the service-center label and spinner and loads nothing; any other id
        // loads only for a position above 0 after scanEnabled is set.
        if (pfuUnitId == 28000) {
            activity.findViewById<TextView>(ViewIds.tv_service_center)?.visibility = View.GONE
            activity.findViewById<AppCompatSpinner>(ViewIds.spinner_service_center)?.visibility = View.GONE
        } else if (position > 0 && activity.scanEnabled) {
            activity.hasResult = true
            activity.presenter?.populateServiceCenters(activity.findViewById(ViewIds.spinner_service_center), pfuUnitId, activity.findViewById<TextView>(ViewIds.tv_service_center), null)
            activity.presenter?.loadStaffByCenterId(activity.findViewById(ViewIds.spinner_staff_full_name), pfuUnitId, activity.findViewById(ViewIds.tv_staff_full_name), null)
            activity.findViewById<AppCompatSpinner>(ViewIds.spinner_staff_full_name)?.visibility = View.VISIBLE
            // reset the flag shortly after the dependent spinners were filled
            Handler().postDelayed({ activity.hasResult = false }, 500)
        }
    }

    override fun onNothingSelected(parent: AdapterView<*>?) {

    }
}
