/*
 * Handles a pick in the service-center spinner. It toggles the label, and for position 2 or higher
 * it fills the subject spinner once per scheduleLoaded cycle. The entries come from the
 * presenter's themes when that collection has entries, and from ReferenceLoader when it is empty.
 * A pick at position 0 or 1 while subjects are loaded clears the flag and gives the subject
 * spinner back to populateSubjects. OpfuSpinnerListener clears the same flag.
 */
package app.appointment.booking

import android.view.View
import android.widget.AdapterView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatSpinner
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import app.main.ViewIds
import app.mobile.main.common.AppUtils
import app.claim.ui.ReferenceLoader
import ua.gov.lanrodex.App
import ua.gov.lanrodex.MainActivity
import ua.gov.lanrodex.R
import ua.gov.lanrodex.reception.appointment.AppointmentFragment

/**
 * Spinner выбора сервисного центра
 */
class ServiceCenterSpinnerListener(val fragment: AppointmentFragment) : AdapterView.OnItemSelectedListener {

    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        // Показываем хинт, если выбрана не "заглушка"
        val s = fragment.findView(ViewIds.spinner_service_center) as AppCompatSpinner?
        val t = fragment.findView(ViewIds.tv_service_center) as TextView?
        if (s != null && s.visibility == View.VISIBLE) {
            if (position > 0) t?.visibility = View.VISIBLE else t?.visibility = View.GONE
        } else {
            t?.visibility = View.GONE
        }

        if (view != null) {
            val tv = view as TextView
            tv.setTextColor(ContextCompat.getColor(fragment.activity as MainActivity, R.color.spinner_text_color))
        }

        // Only positions 2 and up load subjects; position 1 takes the reset branch, like the
        // placeholder at 0.
        if (position > 1) {
            if (!fragment.scheduleLoaded) {
                // The flag is set before loading, so later picks of other centers do not refill
                // subjects until something clears it.
                fragment.scheduleLoaded = true
                val spnThemes = fragment.findView(ViewIds.spinner_subject) as AppCompatSpinner?
                val app = App.appContext
                val subject = app.getString(R.string.appointment_subject)
                val presenter = fragment.presenter
                presenter?.let {
                    // If themes already has entries, they fill the spinner directly; if it is
                    // empty, ReferenceLoader.load gets the same collection, the EQ_SERVICES code
                    // and the subject label.
                    if (it.themes.isNotEmpty()) {
                        // Each theme entry gives only its first component as the spinner text.
                        val data = ArrayList(it.themes
                                .map { (key) -> key })
                        val host = it.view
                        spnThemes?.let { spinner ->
                            val activity = if (host is Fragment) host.activity else host as AppCompatActivity
                            AppUtils.helper.setupSpinner(activity, spinner, data)
                        }
                    } else
                        ReferenceLoader.load(it.themes,
                                "EQ_SERVICES", subject, spnThemes, it.view)
                }
            }
        } else
            if (fragment.scheduleLoaded) {
                // Clearing the flag lets the next pick at position 2 or higher load subjects
                // again.
                fragment.scheduleLoaded = false
                fragment.presenter?.populateSubjects(fragment.findView(ViewIds.spinner_subject) as AppCompatSpinner?)
            }
    }

    override fun onNothingSelected(parent: AdapterView<*>?) = Unit
}
