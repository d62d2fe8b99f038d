/*
 * Holds one employment history row and looks up its four text views once at construction, so
 * onBindViewHolder can set them without calling findViewById again.
 */
package employmenthistory.ui

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import ua.gov.lanrodex.R

class EmploymentHistoryViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
    val dateView: TextView = view.findViewById(R.id.tv_employment_history_date)
    val jobView: TextView = view.findViewById(R.id.tv_employment_history_job)
    val typeView: TextView = view.findViewById(R.id.tv_employment_history_type)
    val reasonView: TextView = view.findViewById(R.id.tv_employment_history_reason)
}
