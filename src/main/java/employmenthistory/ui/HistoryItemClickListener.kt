/*
 * Passes a row tap to the adapter's clickListener, together with the item that was given when this
 * listener was created.
 */
package employmenthistory.ui

import android.view.View
import ua.gov.lanrodex.models.employmenthistory.EmploymentHistoryItem

class HistoryItemClickListener(
    val owner: EmploymentHistoryAdapter,
    val item: EmploymentHistoryItem
) : View.OnClickListener {

    override fun onClick(view: View?) {
        owner.clickListener.onResult(item)
    }
}
