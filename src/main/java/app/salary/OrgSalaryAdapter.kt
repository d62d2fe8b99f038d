/*
 * Renders one salary section: a header with a label, a total and a pension amount, then one row
 * per OrganisationSalary. Tapping the header flips expanded, which makes getItemCount report zero
 * rows, and asks the enclosing SalaryAdapter to redraw. Each row's pension text is colored by its
 * taxFlag.
 */
package app.salary

import android.view.View
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.claim.state.adapter.SalaryAdapter
import app.claim.state.adapter.SectionAdapter
import app.claim.state.adapter.SectionAdapterConfig
import common.ui.extensions.formatAmount
import ua.gov.lanrodex.App
import ua.gov.lanrodex.R
import ua.gov.lanrodex.models.OrganisationSalary

/**
 * titlePair holds the header label, the total amount and an optional pension amount.
 */
class OrgSalaryAdapter(val titlePair : Triple<String,Double, Double?>,
                       val list : List<OrganisationSalary>,
                       val sectionAdapter : SalaryAdapter
) : SectionAdapter(SectionAdapterConfig(SectionAdapterConfig.Builder().apply {
    itemLayoutId = R.layout.salary_accordeon_item
    headerLayoutId = R.layout.salary_accordeon_header
})) {
    var expanded : Boolean = true
    override fun getItemCount(): Int {
        // Counts only organisation rows; while collapsed this is 0, so no rows are bound.
        return if(expanded){
            list.size
        }else{
            0
        }
    }

    override fun createItemViewHolder(view: View): RecyclerView.ViewHolder {
        return OrgSalaryHolder(view)
    }

    override fun createHeaderViewHolder(view: View) : RecyclerView.ViewHolder{
        return SalaryHeaderHolder(view)
    }

    override fun bindItemViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val itemHolder = holder as OrgSalaryHolder
        val salary = list[position]
        itemHolder.orgName.text = salary.orgName
        itemHolder.totalSalary.text = salary.salary.formatAmount()
        itemHolder.pensionValue.text = salary.pension.formatAmount()
        // Compared with true, so a null flag falls into the untaxed color branch.
        if(salary.taxFlag == true ){
            itemHolder.pensionValue.setTextColor(ContextCompat.getColor(App.app, R.color.colorPrimary))
        }else{
            itemHolder.pensionValue.setTextColor(ContextCompat.getColor(App.app, R.color.unTaxedSalary))

        }
    }

    override fun bindHeaderViewHolder(holder: RecyclerView.ViewHolder) {
        val headerHolder = holder as SalaryHeaderHolder
        headerHolder.monthValue.text = titlePair.first
        headerHolder.totalSalary.text = titlePair.second.formatAmount()
        // A missing pension is shown as the formatted 0.0.
        headerHolder.pensionValue.text = (titlePair.third ?:0.0).formatAmount()
        // Tapping the header collapses or expands the organisation rows
        headerHolder.rootView.setOnClickListener {
            App.requireAnalytics().logEvent("salary_header_pressed",null)
            expanded = !expanded
            // The enclosing adapter is notified, since this section lives inside it, so the whole
            // outer list refreshes.
            sectionAdapter.notifyDataSetChanged()

        }
    }
}
