/*
 * Forwards a tap on a reception row to the adapter's callback, along with the item bound to that
 * row.
 */
package app.reception.ui

import android.view.View
import ua.gov.lanrodex.models.reception.ReceptionItem

class ReceptionItemClickListener(val adapter: ReceptionAdapter,
                                 val item: ReceptionItem)
    : View.OnClickListener {
    override fun onClick(v: View) {
        adapter.fragment.onResult(item)
    }
}
