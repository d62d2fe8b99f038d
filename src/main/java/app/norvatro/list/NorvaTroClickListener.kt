/*
 * Passes a tapped row's item to the adapter's clickListener via onResult.
 */
package app.norvatro.list

import android.view.View
import ua.gov.lanrodex.models.norvatro.NorvaTroItem

class NorvaTroClickListener(
    val adapter: NorvaTroAdapter,
    val item: NorvaTroItem
) : View.OnClickListener {

    override fun onClick(v: View?) {
        adapter.clickListener.onResult(item)
    }
}
