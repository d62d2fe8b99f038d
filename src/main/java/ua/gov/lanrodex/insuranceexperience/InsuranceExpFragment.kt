/*
 * Displays a person's insurance experience: a total in years, months and days, plus a list grouped
 * by year with day counts per month. onStart obtains a view model and attaches this fragment as
 * its view. If the view model already holds an experience, onStart renders it through release();
 * otherwise it shows progress and fetches it from storage on the io scheduler, handing the result
 * to ExperienceResponseObserver on the main thread. onStop detaches the view and drops the held
 * experience, so the next start fetches again.
 */
package ua.gov.lanrodex.insuranceexperience

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.main.ViewIds
import app.claim.state.adapter.SalaryAdapter
import app.claim.ui2.BaseFragment
import app.logging.AppLogger
import app.insurance.experience.ExperienceAdapter
import app.insurance.experience.ExperienceResponseObserver
import app.insurance.experience.ExperienceViewModel
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import ua.gov.lanrodex.App
import ua.gov.lanrodex.R
import ua.gov.lanrodex.models.experience.ExperienceResponse

class InsuranceExpFragment : BaseFragment() {
    lateinit var rootView: View
    var presenter: ExperienceViewModel? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView = inflater.inflate(R.layout.insurance_exp, container, false)

        return rootView
    }

    /**
     * Builds the screen from the view model's experience; null or empty items show the no-info
     * title instead of the list.
     */
    override fun release() {
        val experience = presenter?.experience

        if (experience?.items != null && experience.items.isNotEmpty()) {
            view?.findViewById<TextView?>(ViewIds.tv_non_info_title)?.visibility = View.GONE

            view?.findViewById<TextView?>(ViewIds.tv_insurance_exp_value)?.text =
                formatExperience(experienceResponse = experience)

            val mainAdapter = SalaryAdapter()
            // Each year is built inside its own try, so a year that throws is logged and skipped
            // while the other years still render.
            experience.items.forEach { year ->
                try {
                    val monthTitle = year?.year

                    val monthValues = formatExperience(experienceResponse = year)

                    // formatExperience returns an empty string only for a null year, so a null
                    // year adds no group.
                    if (monthValues.isNotEmpty()) {
                        val insuranceMonth = monthTitle.toString() to monthValues
                        val items: ArrayList<Pair<String, String>> = arrayListOf()

                        val monthNameList = resources.getStringArray(R.array.month_name)

                        // Month names are matched to months by position; a null month gives an
                        // empty string and is left out, while a month with null expDays shows as 0
                        // days.
                        year?.items!!.forEachIndexed { index, month ->
                            val v = month?.let {
                                "${it.expDays ?: 0}${getString(R.string.day)}"
                            } ?: ""

                            if (v.isNotEmpty()) {
                                items.add(Pair(monthNameList[index], v))
                            }
                        }

                        mainAdapter.add(ExperienceAdapter(insuranceMonth, items, mainAdapter))
                    }
                } catch (e: Exception) {
                    AppLogger.w(this, "parse insurance data exception $e")
                }
            }

            view?.findViewById<RecyclerView?>(ViewIds.recycler_view)?.layoutManager =
                LinearLayoutManager(context)
            view?.findViewById<RecyclerView?>(ViewIds.recycler_view)?.adapter = mainAdapter
        } else {
            view?.findViewById<TextView?>(ViewIds.tv_non_info_title)?.visibility = View.VISIBLE
        }
    }

    override fun onStop() {
        presenter?.apply {
            view = null
            experience = null
        }
        super.onStop()
    }

    override fun onStart() {
        super.onStart()
        presenter = App.dagger.dataSourceProvider.get()
        presenter?.view = this

        presenter?.run {

            if (experience == null) {
                view?.showProgress()
                App.dagger.createStorage().getExperience()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(ExperienceResponseObserver(this))
            } else {
                view?.release()
            }
        }
    }

    /**
     * Joins years, months and days with their localized unit strings, using 0 for any null part;
     * for example 2 years, null months and 5 days give "2" + year + " 0" + month + " 5" + day. A
     * null response gives an empty string.
     */
    fun formatExperience(experienceResponse: ExperienceResponse?): String =
        experienceResponse?.run {
            return@run "${expYears ?: 0}" + App.getAppContext().getString(R.string.year) +
                " ${expMonths ?: 0}" + App.getAppContext().getString(R.string.month) +
                " ${expDays ?: 0}" + App.getAppContext().getString(R.string.day)
        } ?: ""

}
