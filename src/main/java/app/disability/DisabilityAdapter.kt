/*
 * Shows a possibly null list of DisabilityItem records in a RecyclerView, inflating one row layout
 * per item and filling its four text views through DisabilityViewHolder. Tapping a row goes
 * through DisabilityClickListener, which passes the row's item to this adapter's clickListener.
 */
package app.disability

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.main.core.util.AppUtils
import app.claim.state.ItemClickCallback
import ua.gov.lanrodex.R
import ua.gov.lanrodex.models.disabilitylist.DisabilityItem

class DisabilityAdapter(private val items: List<DisabilityItem>?, val clickListener: ItemClickCallback<DisabilityItem>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * A null list counts as empty, so no rows are bound.
     */
    override fun getItemCount(): Int = items?.size ?: 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return DisabilityViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.my_disability_item, parent, false))
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Only one view type is ever created, so this cast holds for every holder.
        val viewHolder: DisabilityViewHolder = holder as DisabilityViewHolder
        val item = items?.get(position)
        item?.let {
            viewHolder.nameView.text = item.wICNUM
            viewHolder.startDateView.text = AppUtils.helper.formatDate(item.wICDTBEGIN)
            viewHolder.endDateView.text = AppUtils.helper.formatDate(item.wICDTEND)
            viewHolder.statusView.text = item.wICSTATUSNAME
            // Each bind installs a new listener tied to this position's item, so a recycled holder
            // never reports the item it showed before.
            viewHolder.itemView.setOnClickListener(DisabilityClickListener(this, item))
        }
    }
}
