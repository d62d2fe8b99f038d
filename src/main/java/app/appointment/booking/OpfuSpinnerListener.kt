/*
 * Handles a pick in the OPFU spinner. It toggles the OPFU label, then turns the selected text into
 * an id through the presenter's opfuItems. For one id it hides the service-center controls and
 * refills the subject spinner; for any other id it asks the presenter to load service centers. The
 * fragment's scheduleLoaded flag, which ServiceCenterSpinnerListener also sets and clears, decides
 * when the subject spinner must be repopulated.
 */
package app.appointment.booking

import android.view.View
import android.widget.AdapterView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatSpinner
import androidx.core.content.ContextCompat
import app.main.ViewIds
import ua.gov.lanrodex.MainActivity
import ua.gov.lanrodex.R
import ua.gov.lanrodex.reception.appointment.AppointmentFragment

/**
 * Spinner выбора ОПФУ
 */
class OpfuSpinnerListener(val fragment: AppointmentFragment) : AdapterView.OnItemSelectedListener {

    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        // Показываем хинт, если выбрана не "заглушка"
        val s = fragment.findView(ViewIds.spinner_opfu) as AppCompatSpinner?
        val t = fragment.findView(ViewIds.tv_opfu) as TextView?
        if (s != null && s.visibility == View.VISIBLE) {
            // Position 0 is the placeholder entry, so the label shows only for position 1 or
            // higher.
            if (position > 0) t?.visibility = View.VISIBLE else t?.visibility = View.GONE
        } else {
            t?.visibility = View.GONE
        }

        if (view != null) {
            val tv = view as TextView
            tv.setTextColor(ContextCompat.getColor(fragment.activity as MainActivity, R.color.spinner_text_color))
        }
        val presenter = fragment.presenter
        // Stays null when there is no presenter, no opfuItems, or no entry for the selected text;
        // in that case null is what loadServiceCenters receives.
        var opfuId: Int? = null
        val opfuItems = presenter?.opfuItems
        if (opfuItems != null) {
            val opfuSpinner = fragment.findView(ViewIds.spinner_opfu) as AppCompatSpinner?
            val ds = opfuSpinner?.selectedItem as String
            // The selected item's text is the lookup key into opfuItems.
            opfuId = opfuItems[ds]?.id
        }
        if (opfuId == 28000) {
            // у этого ОПФУ выбор сервисного центра скрыт
            val tv = fragment.findView(ViewIds.tv_service_center) as TextView?
            tv?.visibility = View.GONE
            val spinnerServiceCenter = fragment.findView(ViewIds.spinner_service_center) as AppCompatSpinner?
            spinnerServiceCenter?.visibility = View.GONE
            // Cleared before repopulating, so a later service-center pick can load subjects again.
            fragment.scheduleLoaded = false
            fragment.presenter?.populateSubjects(fragment.findView(ViewIds.spinner_subject) as AppCompatSpinner?)
        } else {
            fragment.presenter?.loadServiceCenters(
                    fragment.findView(ViewIds.spinner_service_center) as AppCompatSpinner?,
                    opfuId,
                    fragment.findView(ViewIds.tv_service_center) as TextView?)
            // Subjects are only reset when a service-center pick loaded them, and the flag is
            // cleared so that pick can reload them.
            if (fragment.scheduleLoaded) {
                fragment.scheduleLoaded = false
                fragment.presenter?.populateSubjects(fragment.findView(ViewIds.spinner_subject) as AppCompatSpinner?)
            }
        }

    }

    override fun onNothingSelected(parent: AdapterView<*>?) = Unit

}
