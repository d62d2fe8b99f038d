/*
 * Holds the date and type text views of one NorvaTro row for the adapter.
 */
package app.norvatro.list

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import ua.gov.lanrodex.R

class NorvaTroViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
    val dateText: TextView = view.findViewById(R.id.tv_temp_dis_date)
    val typeText: TextView = view.findViewById(R.id.tv_temp_dis_type)
}
