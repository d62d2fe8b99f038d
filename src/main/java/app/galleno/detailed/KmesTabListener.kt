/*
 * Keeps the detail screen's ViewPager in step with its TabLayout. Selecting a tab moves the pager
 * to that tab's position, or to 0 for a null tab. requireView throws if the fragment has no view.
 */
package app.galleno.detailed

import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import ua.gov.lanrodex.kmes.detailed.KmesDetailedFragment
import ua.gov.lanrodex.R

class KmesTabListener(private val fragment: KmesDetailedFragment):TabLayout.OnTabSelectedListener {
	override fun onTabSelected(tab: TabLayout.Tab?) {
		fragment.requireView().findViewById<ViewPager>(R.id.view_pager).currentItem = tab?.position ?: 0

	}

	override fun onTabReselected(tab: TabLayout.Tab?) {
		//DO nothing
	}

	override fun onTabUnselected(tab: TabLayout.Tab?) {
		//DO nothing
	}
}
