/*
 * Shows a list of NorvaTro items in a RecyclerView. Each row gets a formatted date and a text, and
 * a tap on the row sends its item to the ItemClickCallback through a NorvaTroClickListener.
 */
package app.norvatro.list

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.appeal.state.AppUtils
import app.claim.state.ItemClickCallback
import ua.gov.lanrodex.R
import ua.gov.lanrodex.models.norvatro.NorvaTroItem

class NorvaTroAdapter(
    var items: List<NorvaTroItem>?,
    val clickListener: ItemClickCallback<NorvaTroItem>
) : RecyclerView.Adapter<NorvaTroViewHolder>() {

    override fun getItemCount(): Int {
        return items?.size ?: 0
    }

    override fun onBindViewHolder(holder: NorvaTroViewHolder, position: Int) {
        val item: NorvaTroItem? = items?.get(position)
        // A null item leaves the row's views and click listener as they were.
        item?.let {
            holder.dateText.text = AppUtils.formatDate(it.tVPPERIODDATE)
            holder.typeText.text = it.aPED46ZOTXT
            // A new listener is set on each bind, so a reused row reports the item it now shows.
            holder.view.setOnClickListener(NorvaTroClickListener(this, it))
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NorvaTroViewHolder {
        return NorvaTroViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.temporary_disability_item, parent, false)
        )
    }
}
