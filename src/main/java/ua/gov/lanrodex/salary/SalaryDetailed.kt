/*
 * Shows one year of salary data as a list grouped by month; the year arrives in the arguments
 * under "salaryYearKey". On each resume it walks the year's per-month values and, for each month,
 * collects a row for every organisation that paid or taxed something. It sums their income into a
 * monthly and a yearly total and adds each month to a SalaryAdapter as a child OrgSalaryAdapter.
 * The hosting MainActivity's toolbar then shows the year and its income total.
 */
package ua.gov.lanrodex.salary

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.salary.OrgSalaryAdapter
import app.claim.state.adapter.SalaryAdapter
import app.claim.ui2.BaseFragment
import app.logging.AppLogger
import common.ui.extensions.formatAmount
import kotlinx.android.synthetic.main.salary_detailed.*
import ua.gov.lanrodex.App
import ua.gov.lanrodex.MainActivity
import ua.gov.lanrodex.R
import ua.gov.lanrodex.models.OrganisationSalary
import ua.gov.lanrodex.models.salary.SalaryYearItem

class SalaryDetailed : BaseFragment() {

    private var selectedYear: SalaryYearItem? = null

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View {

        return inflater.inflate(
                R.layout.salary_detailed,
                container,
                false
        )
    }

    override fun onResume() {
        super.onResume()
        // Read again on every resume; SalaryFragment puts the chosen year under this key when it
        // navigates here.
        selectedYear = arguments?.getSerializable("salaryYearKey") as SalaryYearItem

        selectedYear?.let { year ->
            val recyclerView: RecyclerView = recycler_view
            year.forPens?.let {
                val parentAdapter = SalaryAdapter()

                // i is the 1-based month number; it is raised before the try, so when one month
                // fails the later months still use their own indices.
                var i = 0
                var totalYear = .0
                for (month in it) {
                    i++

                    val totalMonthly = month as Double

                    try {
                        // Month names and each organisation's monthly lists share the index i - 1;
                        // an index out of range throws, and that whole month is logged and left
                        // out.
                        val mnth = App.getAppContext().resources.getStringArray(R.array.month_name)[i - 1]
                        val details: MutableList<OrganisationSalary> = arrayListOf()
                        var totalOneMonthByOrgs = .0


                        year.orgs?.let { organisations ->
                            for (org in organisations) {
                                val orgName = org?.name
                                val income: Double = org?.income?.get(i - 1) ?: 0.0
                                val taxesSum: Double = org?.forTax?.get(i - 1) ?: 0.0

                                // Organisations with nothing for this month get no row; for
                                // example, income 0.0 with tax 0.0 is skipped, while income 0.0
                                // with tax 12.5 still gets a row.
                                if (income == 0.0 && taxesSum == 0.0) {
                                    continue
                                }

                                // Only income goes into the monthly and yearly totals; tax appears
                                // only in each organisation's row.
                                totalOneMonthByOrgs += income


                                val isConfirm: Boolean? = org?.forTaxFlag?.get(i - 1)
                                details.add(
                                        OrganisationSalary(
                                                orgName ?: "",
                                                income,
                                                taxesSum,
                                                isConfirm
                                        )
                                )
                            }
                        }

                        totalYear += totalOneMonthByOrgs

                        // Example: two organisations paying 100.0 and 50.5 give the group (month
                        // name, 150.5, this month's forPens value).
                        val group = Triple(mnth, totalOneMonthByOrgs, totalMonthly)
                        parentAdapter.add(OrgSalaryAdapter(group, details, parentAdapter))
                    } catch (e: Exception) {
                        AppLogger.logValues(this@SalaryDetailed, "parse salary data exception $e")
                    }

                    // Set after every month, so the last pass leaves the full-year total in the
                    // title: the year, the year label, then the amount and currency in brackets.
                    val mainToolBar: Toolbar = (activity as MainActivity)
                            .findViewById(R.id.toolbar)
                    mainToolBar.title =
                            "" + year.year + getString(R.string.year) + " (" + formatAmount(
                                    totalYear
                            ) + App.getAppContext().getString(R.string.currency) + ")"
                }

                // A new adapter is set on each resume and replaces the rows of the earlier one.
                recyclerView.layoutManager = LinearLayoutManager(App.getAppContext())
                recyclerView.adapter = parentAdapter
            }

        }

    }

}
