/*
 * Forwards a row click to the adapter's clickListener, passing the item bound to that row.
 */
package app.galleno.list

import android.view.View
import ua.gov.lanrodex.models.kmes.KmesItem

class KmesItemClickListener(private val item: KmesItem, private val adapter: KmesAdapter, holder: KmesViewHolder): View.OnClickListener {
	override fun onClick(view: View?) {
		adapter.clickListener.onResult(item)
	}
}
