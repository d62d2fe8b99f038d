/*
 * Reacts to a choice in the staff spinner by toggling its label and the competence and manners
 * rating views. The label follows the same rule as in the other spinner listeners. The ratings
 * need a position above 1, so positions 0 and 1 both hide them. The general rating bar is not
 * touched here.
 */
package app.zennora.ui

import android.view.View
import android.widget.AdapterView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatRatingBar
import androidx.appcompat.widget.AppCompatSpinner
import androidx.core.content.ContextCompat
import app.main.ViewIds
import ua.gov.lanrodex.App
import ua.gov.lanrodex.R
import ua.gov.lanrodex.zennora.ZennoRaActivity

class StaffSpinnerListener : AdapterView.OnItemSelectedListener {

    private var activity: ZennoRaActivity

    constructor(activity: ZennoRaActivity) {
        this.activity = activity
    }

    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        val spinnerStaff = activity.findViewById<AppCompatSpinner>(ViewIds.spinner_staff_full_name)
        val textStaff = activity.findViewById<TextView>(ViewIds.tv_staff_full_name)
        // The label is visible only while the spinner is shown and a position above 0 is chosen,
        // so position 0 counts as no choice.
        if (spinnerStaff?.visibility == View.VISIBLE) {
            if (position > 0) {
                textStaff?.visibility = View.VISIBLE
            } else {
                textStaff?.visibility = View.GONE
            }
        } else {
            textStaff?.visibility = View.GONE
        }
        // The cast assumes the spinner's item view is a TextView; the color is applied again on
        // every selection.
        view?.let {
            (view as TextView).setTextColor(ContextCompat.getColor(App.getContext(), R.color.spinner_text_color))
        }
        // Example: position 2 shows both rating pairs, while position 1 hides them even though its
        // label is visible.
        if (position > 1) {
            activity.findViewById<TextView>(ViewIds.tv_rating_competence)?.visibility = View.VISIBLE
            activity.findViewById<AppCompatRatingBar>(ViewIds.rating_competence)?.visibility = View.VISIBLE
            activity.findViewById<TextView>(ViewIds.tv_rating_manners)?.visibility = View.VISIBLE
            activity.findViewById<AppCompatRatingBar>(ViewIds.rating_manners)?.visibility = View.VISIBLE
        } else {
            activity.findViewById<TextView>(ViewIds.tv_rating_competence)?.visibility = View.GONE
            activity.findViewById<AppCompatRatingBar>(ViewIds.rating_competence)?.visibility = View.GONE
            activity.findViewById<TextView>(ViewIds.tv_rating_manners)?.visibility = View.GONE
            activity.findViewById<AppCompatRatingBar>(ViewIds.rating_manners)?.visibility = View.GONE
        }
    }

    override fun onNothingSelected(parent: AdapterView<*>?) {

    }
}
