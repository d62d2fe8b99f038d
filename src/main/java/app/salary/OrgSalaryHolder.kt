/*
 * Holds the three text views of one organisation row, looked up once when the holder is created so
 * binding avoids repeated lookups.
 */
package app.salary

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import ua.gov.lanrodex.R

class OrgSalaryHolder(rootView : View) : RecyclerView.ViewHolder(rootView){
    val orgName : TextView = rootView.findViewById(R.id.tv_org_name)
    val totalSalary : TextView = rootView.findViewById(R.id.tv_total_salary)
    val pensionValue : TextView = rootView.findViewById(R.id.tv_pension_value)
}
