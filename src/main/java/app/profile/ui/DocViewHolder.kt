/*
 * Caches the document type and identifier text views of one profile document row for binding.
 */
package app.profile.ui

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import ua.gov.lanrodex.R

class DocViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    val typeView: TextView = view.findViewById(R.id.tv_doc_type_value)
    val docIdView: TextView = view.findViewById(R.id.tv_doc_id)
}
