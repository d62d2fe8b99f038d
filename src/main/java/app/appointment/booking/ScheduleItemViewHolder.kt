/*
 * Caches the views of one schedule row so binding does not search the layout again. Each lookup is
 * assigned to a non-null type, so a missing id throws when the holder is built.
 */
package app.appointment.booking

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import ua.gov.lanrodex.R

class ScheduleItemViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    val root = view
    val dateView: TextView = root.findViewById(R.id.tv_schedule_date)
    val inspectorView: TextView = root.findViewById(R.id.tv_schedule_inspector)
    val officeView: TextView = root.findViewById(R.id.tv_schedule_office)
    val timeRecyclerView: RecyclerView = root.findViewById(R.id.recycler_view)
    val inspectorLayout: LinearLayout = root.findViewById(R.id.ll_schedule_inspector)
    val officeLayout: LinearLayout = root.findViewById(R.id.ll_schedule_office)
}
