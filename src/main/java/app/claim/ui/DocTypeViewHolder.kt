/*
 * Holds the views of one document type row, each looked up once per holder: the title, the
 * selection checkbox, the info icon used on header rows and the clickable row layout.
 */
package app.claim.ui

import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import ua.gov.lanrodex.R

class DocTypeViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
    val titleText: TextView = view.findViewById(R.id.tv_title)
    val checkBox: CheckBox = view.findViewById(R.id.cb_value)
    val infoIcon: ImageView = view.findViewById(R.id.iv_info)
    val parentLayout: ConstraintLayout = view.findViewById(R.id.ll_parent)
}
