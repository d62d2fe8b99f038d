/*
 * Looks up the four text views of one disability row once, at construction, so binding only has to
 * set their text.
 */
package app.disability

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import ua.gov.lanrodex.R

class DisabilityViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    /**
     * The inflated layout must hold these ids, since a missing one fails here.
     */
    val nameView: TextView = view.findViewById(R.id.tv_my_disability_number)
    val startDateView: TextView = view.findViewById(R.id.tv_my_disability_start_date)
    val endDateView: TextView = view.findViewById(R.id.tv_my_disability_end_date)
    val statusView: TextView = view.findViewById(R.id.tv_my_disability_status)

}
