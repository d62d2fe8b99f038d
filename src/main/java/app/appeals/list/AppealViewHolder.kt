/*
 * Holds the views of one appeal row so the adapter can fill them without looking each view up
 * again.
 */
package app.appeals.list

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import ua.gov.lanrodex.R

class AppealViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    /**
     * The PDF and signature buttons are shown or hidden by the adapter for each row.
     */
    val pdfButton: LinearLayout = view.findViewById(R.id.ll_pdf)
    val p7sButton: LinearLayout = view.findViewById(R.id.ll_p7s)
    val docNumberLayout: LinearLayout = view.findViewById(R.id.ll_doc_number)
    val docNumberText: TextView = view.findViewById(R.id.tv_doc_number)
    val dateText: TextView = view.findViewById(R.id.tv_doc_date)
    val typeText: TextView = view.findViewById(R.id.tv_doc_type)
}
