/*
 * Binds a list of KmesItem, which may be null, into kmes_item rows showing the formatted date, the
 * type name and rEQEDRPOU. A null list counts as zero rows. Each row's click is passed back
 * through clickListener.
 */
package app.galleno.list

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.claim.state.ItemClickCallback
import app.mobile.main.common.AppUtils
import ua.gov.lanrodex.R
import ua.gov.lanrodex.models.kmes.KmesItem

class KmesAdapter(val items: List<KmesItem>?, val clickListener: ItemClickCallback<KmesItem>): RecyclerView.Adapter<RecyclerView.ViewHolder>() {
	override fun getItemCount(): Int {
		return items?.size ?: 0
	}

	override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
		// The cast holds because onCreateViewHolder only ever creates KmesViewHolder.
		val holder = viewHolder as KmesViewHolder
		items?.let {
			val item = it[position]
			holder.dateView.text= AppUtils.formatDate(item.rEQDT)
			holder.typeView.text = item.rEQTPNAME
			holder.edrpouView.text = item.rEQEDRPOU
			// A new listener is set on every bind, so a recycled row always reports the item it
			// currently shows.
			holder.itemView.setOnClickListener(KmesItemClickListener(item, this, holder))

		}
	}

	override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
		return KmesViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.kmes_item, parent, false))
	}
}
