package employmenthistory.ui

import androidx.viewpager.widget.ViewPager
import app.main.ViewIds
import com.google.android.material.tabs.TabLayout
import ua.gov.lanrodex.employmenthistory.EmploymentHistoryFragment

//Switches the view pager page when a tab is selected
class EmploymentTabListener(private val fragment: EmploymentHistoryFragment) : TabLayout.OnTabSelectedListener {

    /**
     * A null tab goes to the first page; nothing happens if the fragment has no view or pager.
     */
    override fun onTabSelected(tab: TabLayout.Tab?) {
        fragment.view?.findViewById<ViewPager>(ViewIds.view_pager)?.setCurrentItem(tab?.position ?: 0)
    }

    override fun onTabUnselected(tab: TabLayout.Tab?) {
    }

    override fun onTabReselected(tab: TabLayout.Tab?) {
    }

}
