/*
 * Handles a pick in the year spinner. It shows the label found by ViewIds.tv_year only while that
 * spinner is visible and a real entry is chosen, and it recolors the text of the selected row.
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

class YearSpinnerListener(val fragment: AppointmentFragment) : AdapterView.OnItemSelectedListener {
    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        // Показываем хинт, если выбрана не "заглушка"
        val s = fragment.findView(ViewIds.spinner_year) as AppCompatSpinner?
        val t = fragment.findView(ViewIds.tv_year) as TextView?
        if (s != null && s.visibility == View.VISIBLE) {
            // Position 0 is the placeholder, so choosing it hides the label; position 1, for
            // example, shows it.
            if (position > 0) t?.visibility = View.VISIBLE else t?.visibility = View.GONE
        } else {
            t?.visibility = View.GONE
        }
        if (view != null) {
            val tv = view as TextView
            // The casts need the fragment's activity to be a MainActivity and the selected row
            // view to be a TextView.
            tv.setTextColor(ContextCompat.getColor(fragment.activity as MainActivity, R.color.spinner_text_color))
        }

    }

    override fun onNothingSelected(parent: AdapterView<*>?) = Unit
}
