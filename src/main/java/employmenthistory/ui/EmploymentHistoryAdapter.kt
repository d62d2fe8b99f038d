/*
 * Shows employment history records in a RecyclerView. onCreateViewHolder inflates a row into an
 * EmploymentHistoryViewHolder, onBindViewHolder fills its four text views from the item at that
 * position, and each row gets a HistoryItemClickListener that passes taps to clickListener. A null
 * items list counts as empty.
 */
package employmenthistory.ui

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.claim.core.state.AppUtils
import app.claim.state.ItemClickCallback
import ua.gov.lanrodex.App
import ua.gov.lanrodex.R
import ua.gov.lanrodex.models.employmenthistory.EmploymentHistoryItem

class EmploymentHistoryAdapter(var items: List<EmploymentHistoryItem>?, var clickListener: ItemClickCallback<EmploymentHistoryItem>) : RecyclerView.Adapter<EmploymentHistoryViewHolder>() {

    override fun getItemCount(): Int {
        // A null list gives zero rows, so no position is ever bound for it.
        return items?.size ?: 0
    }

    override fun onBindViewHolder(holder: EmploymentHistoryViewHolder, position: Int) {
        val item = items?.get(position)
        item?.let {
            // The hire date wins when both dates are set; the fire date is shown only when there
            // is no hire date.
            holder.dateView.text = AppUtils.helper.formatDateTime(item.APED45DATEHIRE ?: item.APED45DATEFIRE)
            holder.jobView.setText(item.IANNAME1)
            // Same order as the date: a record with both dates is labelled as hired.
            when {
                item.APED45DATEHIRE != null -> holder.typeView.setText(App.getAppContext().getString(R.string.employment_history_type_hired))
                item.APED45DATEFIRE != null -> holder.typeView.setText(App.getAppContext().getString(R.string.employment_history_type_fired))
                else -> holder.typeView.setText("")
            }
            holder.reasonView.setText(item.APED45BASEENDWORK)

            // A new listener is set on every bind, because a recycled row would otherwise keep the
            // listener for its previous item.
            holder.view.setOnClickListener(HistoryItemClickListener(this, item))
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): EmploymentHistoryViewHolder {
        return EmploymentHistoryViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.employment_history_item, parent, false))
    }
}
