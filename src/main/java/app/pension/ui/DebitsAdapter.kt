/*
 * Shows a fixed list of debit items in a RecyclerView: each row is inflated from the pension
 * components layout and filled with the item's name and its formatted sum followed by the currency
 * string.
 */
package app.pension.ui

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import common.ui.extensions.formatAmount
import ua.gov.lanrodex.App
import ua.gov.lanrodex.R
import ua.gov.lanrodex.models.pensinfo.DebitsItem

class DebitsAdapter(private val debits: List<DebitsItem?>) :
    RecyclerView.Adapter<DebitViewHolder>() {
    override fun getItemCount(): Int {
        return debits.size
    }

    override fun onBindViewHolder(holder: DebitViewHolder, position: Int) {
        holder.titleView.text = debits[position]?.name
        // The formatted amount and the currency string are joined with no space between them.
        holder.valueView.text = "${debits[position]?.sum.formatAmount()}${App.getAppContext().getString(R.string.currency)}"
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DebitViewHolder {
        return DebitViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.pension_components_item, parent, false)
        )
    }
}
