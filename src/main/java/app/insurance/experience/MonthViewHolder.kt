/*
 * Holds the month name and working-days text views of one accordion row, which
 * ExperienceAdapter.bindItemViewHolder fills from a pair.
 */
package app.insurance.experience

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import ua.gov.lanrodex.R

class MonthViewHolder(view: View): RecyclerView.ViewHolder(view) {
	val monthNameView=view.findViewById<TextView>(R.id.tv_month_name)
	val workingDaysView=view.findViewById<TextView>(R.id.tv_working_days)

}
