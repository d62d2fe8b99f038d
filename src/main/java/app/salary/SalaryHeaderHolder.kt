/*
 * Holds a section header's month, total salary and pension views, and exposes rootView so the
 * adapter can attach the collapse click listener.
 */
package app.salary

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import ua.gov.lanrodex.R

class SalaryHeaderHolder(val rootView : View) : RecyclerView.ViewHolder(rootView){
    val monthValue : TextView = rootView.findViewById(R.id.tv_month_value)
    val totalSalary : TextView = rootView.findViewById(R.id.tv_total_salary)
    val pensionValue : TextView = rootView.findViewById(R.id.tv_pension_value)
}
