/*
 * Keeps a ViewPager in step with a TabLayout: selecting a tab moves the fragment's view_pager to
 * that tab's position, or to page 0 when the tab is null; reselecting and unselecting do nothing.
 */
package app.appeal.detail

import androidx.viewpager.widget.ViewPager
import app.main.ViewIds
import com.google.android.material.tabs.TabLayout
import ua.gov.lanrodex.appeals.DetailedAppealFragment

class DetailedAppealTabListener(private val fragment: DetailedAppealFragment) :
    TabLayout.OnTabSelectedListener {
    override fun onTabSelected(tab: TabLayout.Tab?) {
        fragment.requireView().findViewById<ViewPager>(ViewIds.view_pager)
            .setCurrentItem(tab?.position ?: 0)
    }

    override fun onTabUnselected(tab: TabLayout.Tab?) {
    }

    override fun onTabReselected(tab: TabLayout.Tab?) {
    }
}
