/*
 * Binds a list of ReceptionItem into RecyclerView rows inflated from R.layout.reception_item. A
 * tap on a row goes to the ItemClickCallback through ReceptionItemClickListener.
 */
package app.reception.ui

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.mobile.main.common.AppUtils
import app.claim.state.ItemClickCallback
import ua.gov.lanrodex.R
import ua.gov.lanrodex.models.reception.ReceptionItem

class ReceptionAdapter(
        val items: List<ReceptionItem>?,
        val fragment: ItemClickCallback<ReceptionItem>)
    : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * A null list shows as zero rows.
     */
    override fun getItemCount() = items?.size ?: 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return ReceptionViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.reception_item, parent, false))
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // This cast holds because onCreateViewHolder only creates ReceptionViewHolder.
        holder as ReceptionViewHolder
        val item = items?.get(position)
        item?.let {
            holder.dateText.text = AppUtils.helper.formatDateTime(it.startDt)
            // A missing duration is shown as 0.
            holder.durationText.text = "${it.duration ?: 0}"
            holder.topicText.text = it.themaName
            holder.branchText.text = it.orgName
            holder.officeText.text = it.room
            holder.inspectorText.text = it.inspectorName
            holder.statusText.text = it.statusName
            // A new listener is set at every bind, so a recycled row reports its current item.
            holder.rootView.setOnClickListener(ReceptionItemClickListener(this, it))
        }
    }
}
