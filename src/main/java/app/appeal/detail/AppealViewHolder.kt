/*
 * Holds the views of one appeal list row. Each view is looked up once by id when the holder is
 * created, so that bind calls can reuse it. The adapter sets texts and colors on these fields.
 */
package app.appeal.detail

import android.view.View
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import ua.gov.lanrodex.R

class AppealViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    /**
     * Each findViewById result is assigned to a non-null type, so the inflated layout must contain
     * every id or the holder's construction fails.
     */
    val dateValue: TextView = view.findViewById<TextView>(R.id.tv_appeal_date_value)
    val numberValue: TextView = view.findViewById<TextView>(R.id.tv_appeal_number_value)
    val statusValue: TextView = view.findViewById<TextView>(R.id.tv_appeal_status_value)
    val subjectValue: TextView = view.findViewById<TextView>(R.id.tv_appeal_subject_value)
    val branchValue: TextView = view.findViewById<TextView>(R.id.tv_appeal_pfu_branch_value)

    /**
     * The title labels are never given text here; the adapter only recolors them for night mode.
     */
    val dateTitle: TextView = view.findViewById<TextView>(R.id.tv_appeal_date_value_title)
    val numberTitle: TextView = view.findViewById<TextView>(R.id.tv_appeal_number_value_title)
    val statusTitle: TextView = view.findViewById<TextView>(R.id.tv_appeal_status_value_title)
    val subjectTitle: TextView = view.findViewById<TextView>(R.id.tv_appeal_subject_value_title)
    val branchTitle: TextView = view.findViewById<TextView>(R.id.tv_appeal_pfu_branch_value_title)

    val cardView: CardView = view.findViewById<CardView>(R.id.card_view)
}
