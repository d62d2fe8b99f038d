/*
 * Lists salary by year and opens the monthly breakdown for a tapped year. onStart takes a
 * SalaryState from the injector and attaches itself as its view. It then either requests the
 * salary data, with SalaryObserver handling the reply, or, when a response is already held, draws
 * at once through release(). release() adds one row per year showing that year's total income and
 * the tax counted toward pension. onStop detaches the view and clears the held response.
 */
package ua.gov.lanrodex.salary

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.navigation.Navigation
import app.salary.SalaryObserver
import app.salary.SalaryState
import app.claim.ui2.BaseFragment
import app.logging.AppLogger
import common.ui.extensions.formatAmount
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.salary_fragment.*
import ua.gov.lanrodex.App
import ua.gov.lanrodex.MainActivity
import ua.gov.lanrodex.R

class SalaryFragment : BaseFragment() {

    private lateinit var fragmentView: View
    /**
     * Holds the fetched response between the request and release(); onStop sets it back to null.
     */
    private var salaryPresenter: SalaryState? = null


    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View {

        fragmentView = inflater.inflate(
                R.layout.salary_fragment,
                container,
                false
        )
        return fragmentView
    }

    /**
     * setHasOptionsMenu(true) is called right after the superclass setup.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
    }

    override fun release() {

        // Null or empty items only show the no-data title and return; the header and any existing
        // rows are left as they were.
        if (salaryPresenter?.salaryResponse?.items.isNullOrEmpty()) {
            tv_non_info_title?.visibility = View.VISIBLE
            return
        } else {
            // показываю заголовок
            tv_non_info_title?.visibility = View.GONE
            ll_salary_header?.visibility = View.VISIBLE

            // динамическое добавление вьюшек; rows of an earlier draw are removed first, so a
            // redraw on the same view does not duplicate the years
            ll_root_layout?.removeAllViews()
            // items is non-null here because the check above returns on null or empty.
            for (year in salaryPresenter?.salaryResponse?.items!!) {

                // Each year gets its own inflated row with fields for the year, the salary total
                // and the pension total.
                val layoutParent = LayoutInflater.from(activity).inflate(R.layout.salary_title, null)
                val yearValue = layoutParent.findViewById<TextView>(R.id.tv_year_value)
                yearValue.text = year?.year.toString()
                val totalSalary = layoutParent.findViewById<TextView>(R.id.tv_total_salary)
                val pensionValue = layoutParent.findViewById<TextView>(R.id.tv_total_pens)

                salaryPresenter?.let { state ->

                    year?.forPens?.let {
                        // i is the 1-based month number for the current forPens entry and is used
                        // as i - 1 into each organisation's lists.
                        var i = 0
                        var totalPensionPerYear = 0.0
                        var totalYearSalary = 0.0

                        for (monthly in it) {
                            i++

                            val totalMonthSalary = monthly as Double
                            // When a month throws, it is logged and skipped, but whatever that
                            // month already added stays in the totals, because the totals grow one
                            // organisation at a time.
                            try {
                                year?.let { yearItem ->
                                    yearItem.orgs?.let { orgs ->
                                        for (org in orgs) {
                                            val income: Double = org?.income?.get(i - 1) ?: 0.0
                                            val taxesSum: Double = org?.forTax?.get(i - 1) ?: 0.0

                                            // Organisations with neither income nor tax in that
                                            // month add nothing to either total.
                                            if (income == 0.0 && taxesSum == 0.0) {
                                                continue
                                            }

                                            totalYearSalary += income

                                            val isConfirm: Boolean? = org?.forTaxFlag?.get(i - 1)

                                            // Tax counts toward the pension total only where its
                                            // flag is true; null or false leave it out. Example:
                                            // org A with income 1000.0, tax 220.0 and flag true,
                                            // plus org B with income 500.0, tax 40.0 and flag
                                            // false, give salary 1500.0 and pension 220.0.
                                            if (isConfirm == true) {
                                                totalPensionPerYear += taxesSum
                                            }
                                        }
                                    }
                                }
                            } catch (e: Exception) {
                                AppLogger.logValues(state, "parse salary data exception $e")
                            }
                        }

                        // Both totals are written once all months are summed, each followed by the
                        // currency string.
                        pensionValue.text = formatAmount(totalPensionPerYear) + App.getAppContext().getString(
                                        R.string.currency
                                )

                        totalSalary.text = formatAmount(totalYearSalary) + App.getAppContext().getString(
                                R.string.currency
                        )
                    }
                }

                // A tap logs the chosen year to Firebase Analytics and navigates to the detailed
                // screen, passing the year item under "salaryYearKey", the key SalaryDetailed
                // reads.
                layoutParent.setOnClickListener {

                    val bundle = Bundle()
                    bundle.putString("salary_chosen_year", year?.year.toString())
                    App.firebaseAnalytics.logEvent("salary_chosen_year", bundle)

                    val navController = Navigation.findNavController(
                            activity as MainActivity,
                            R.id.nav_info_fragment
                    )

                    val sBundle = Bundle()
                    sBundle.putSerializable("salaryYearKey", year)

                    navController.navigate(R.id.salary_detailed, sBundle)
                }

                ll_root_layout?.addView(layoutParent)
            }
        }
    }

    /**
     * Detaches the view and drops the cached response, so the next onStart() fetches the data again.
     */
    override fun onStop() {
        super.onStop()

        salaryPresenter?.view = null
        salaryPresenter?.salaryResponse = null
    }

    override fun onStart() {
        super.onStart()
        // Whether the request runs depends on the response held by the instance the provider
        // returns here.
        salaryPresenter = App.dagger.executorProvider.get()

        salaryPresenter?.let {
            it.view = this

            // With no response held, the progress indicator is shown and the request runs on IO,
            // reporting to SalaryObserver on the main thread; otherwise the rows are drawn right
            // away.
            if (it.salaryResponse == null) {
                it.view?.showProgress()
                App.requireComponent().api().getSalary()
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(SalaryObserver(it))
            } else {
                it.view?.release()
            }
        }
    }

}
