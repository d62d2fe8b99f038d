/*
 * Binds an optional list of profile documents to RecyclerView rows showing each document's type
 * and identifier; a null list yields no rows.
 */
package app.profile.ui

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import ua.gov.lanrodex.R
import ua.gov.lanrodex.models.RzoDoc

class DocAdapter(private val docs: List<RzoDoc>?) : RecyclerView.Adapter<DocViewHolder>() {
    override fun getItemCount(): Int {
        return docs?.size ?: 0
    }

    override fun onBindViewHolder(holder: DocViewHolder, position: Int) {
        val item = docs?.get(position)
        item?.let {
            holder.typeView.text = it.typeName ?: ""
            // Series and number are joined with no separator and a missing part becomes empty, so
            // series "AB" with a null number shows "AB".
            holder.docIdView.text = "${it.docSeria ?: ""}${it.docNumber ?: ""}"
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DocViewHolder {
        return DocViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.profile_doc_item, parent, false)
        )
    }
}
