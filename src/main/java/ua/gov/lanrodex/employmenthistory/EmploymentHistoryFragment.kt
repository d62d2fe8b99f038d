/*
 * Shows a person's employment history as tabbed pages: a list page always, and a files page when
 * the loaded response has files. onStart takes an EmploymentHistoryViewModel from the app
 * component and makes this fragment its view. It then either loads the data through getLaborList
 * on an IO thread into an EmploymentHistoryObserver, or calls release at once when a response is
 * already held. release builds the tabs and the ViewPager from presenter.response, or shows the
 * no-info title when there is none. onStart also shows a hint dialog while the
 * EMPLOYMENT_HISTORY_HINT_SHOWN preference is false.
 */
package ua.gov.lanrodex.employmenthistory

import android.app.AlertDialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import app.main.ViewIds
import employmenthistory.ui.EmploymentHistoryListFragment
import employmenthistory.ui.EmploymentHistoryObserver
import employmenthistory.ui.EmploymentHistoryViewModel
import employmenthistory.ui.EmploymentTabListener
import employmenthistory.ui.FileAttachmentsFragment
import app.claim.state.SharedPrefUtils
import app.claim.state.TabsPagerAdapter
import app.logging.AppLogger
import app.claim.ui2.BaseFragment
import com.google.android.material.tabs.TabLayout
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import ua.gov.lanrodex.App
import ua.gov.lanrodex.R
import unnamed.EmploymentHintClickListener

class EmploymentHistoryFragment : BaseFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.employment_history, container, false)
    }

    /**
     * Set in onStart, so before that it is null; a release call at that point takes the no-info
     * branch.
     */
    var presenter: EmploymentHistoryViewModel? = null

    override fun release() {
        // Nothing is drawn unless the fragment is added; the response check comes after it.
        if (isAdded) {
            val response = presenter?.response
            if (response != null) {
                view?.findViewById<TextView>(ViewIds.tv_non_info_title)?.visibility = View.GONE
                view?.findViewById<TabLayout>(ViewIds.tabLayout)?.setTabGravity(TabLayout.GRAVITY_FILL)
                view?.findViewById<TabLayout>(ViewIds.tabLayout)?.setTabTextColors(
                        ContextCompat.getColor(App.getAppContext(), R.color.tab_normal_color),
                        ContextCompat.getColor(App.getAppContext(), R.color.tab_selected_color)
                )
                // release can run on every onStart while a response is held, so tabs from the
                // earlier call are cleared before new ones are added.
                view?.findViewById<TabLayout>(ViewIds.tabLayout)?.removeAllTabs()

                val fragments = ArrayList<Fragment>()
                // The list page is always page 0, matching the first tab added just below.
                fragments.add(EmploymentHistoryListFragment.newInstance(response.items))

                view?.findViewById<TabLayout>(ViewIds.tabLayout)?.let { layout ->
                    layout.addTab(layout.newTab().setText(getString(R.string.employment_history_info_tab_title)))
                }

                // the files tab is shown only when there are files
                response.files?.let {
                    if (it.isNotEmpty()) {
                        // Pages and tabs are added in the same order, so page index i always
                        // belongs to tab index i.
                        fragments.add(FileAttachmentsFragment.newInstance(it))

                        view?.findViewById<TabLayout>(ViewIds.tabLayout)?.let { layout ->
                            layout.addTab(layout.newTab().setText(getString(R.string.employment_history_file_tab_title)))
                        }
                        AppLogger.logValues(this, "Employment History files tab added")
                    }
                }

                // fragments holds one or two pages here; with only the list page, the tab strip is
                // hidden.
                if (fragments.size < 2) {
                    view?.findViewById<TabLayout>(ViewIds.tabLayout)?.visibility = View.GONE
                }

                // childFragmentManager makes the pages children of this fragment.
                val pagerAdapter = TabsPagerAdapter(childFragmentManager, fragments)
                view?.findViewById<ViewPager>(ViewIds.view_pager)?.adapter = pagerAdapter
                // This listener moves the tab selection when the user swipes between pages.
                view?.findViewById<ViewPager>(ViewIds.view_pager)?.let { viewPager ->
                    viewPager.addOnPageChangeListener(TabLayout.TabLayoutOnPageChangeListener(view?.findViewById<TabLayout>(ViewIds.tabLayout)))
                }

                // Tab selection events go to EmploymentTabListener, which is given this fragment.
                view?.findViewById<TabLayout>(ViewIds.tabLayout)?.addOnTabSelectedListener(EmploymentTabListener(this))
            } else {
                view?.findViewById<TextView>(ViewIds.tv_non_info_title)?.visibility = View.VISIBLE
            }
        }
    }

    override fun onStart() {
        super.onStart()

        // A presenter is fetched from the component on each start, and its response check below
        // decides whether a load is needed.
        presenter = App.requireComponent().zoneProvider.get()
        presenter?.view = this
        presenter?.let {
            // load the employment history only when it isn't there yet
            if (it.response == null) {
                // The progress indicator is shown through the presenter's view, which is this
                // fragment after the line above.
                it.view?.showProgress()
                // The work runs on the IO scheduler and the result is observed on the main thread,
                // so the observer can touch views.
                App.dagger.createStorage().getLaborList().subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(EmploymentHistoryObserver(it))
            } else
                it.view?.release()
        }

        // The default false means the hint keeps appearing until the preference is stored as true.
        if(!SharedPrefUtils.getInstance().getBoolean("EMPLOYMENT_HISTORY_HINT_SHOWN", false))
            // Not cancelable, so the dialog closes only through one of its two buttons.
            AlertDialog.Builder(activity)
                    .setCancelable(false)
                    .setMessage(getString(R.string.employment_history_info_message))
                    .setPositiveButton(getString(R.string.ok), EmploymentHintClickListener.DISMISS)
                    .setNegativeButton(getString(R.string.dont_show), EmploymentHintClickListener.CONFIRM)
                    .show()
    }
}
