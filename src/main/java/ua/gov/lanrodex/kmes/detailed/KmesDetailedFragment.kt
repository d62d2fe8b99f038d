/*
 * Shows one KmesItem in a two-page tabbed screen. The item comes from the fragment arguments and
 * is stored in the shared companion field. A TabLayout is kept in step with a ViewPager whose
 * pages are an info fragment and a files fragment. Tabs and fragments are added in matching order,
 * so tab index i and page index i show the same content. Swiping the pager moves the tab
 * selection, and tab taps go to KmesTabListener.
 */
package ua.gov.lanrodex.kmes.detailed

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import app.claim.state.TabsPagerAdapter
import app.claim.ui2.BaseFragment
import app.galleno.detailed.KmesDetailedInfoFragment
import app.galleno.detailed.KmesFilesFragment
import app.galleno.detailed.KmesTabListener
import com.google.android.material.tabs.TabLayout
import kotlinx.android.synthetic.main.kmes_detailed.*
import ua.gov.lanrodex.R
import ua.gov.lanrodex.kmes.KmesActivity
import ua.gov.lanrodex.models.kmes.KmesItem

class KmesDetailedFragment: BaseFragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.kmes_detailed, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // The host must put a KmesItem under "kmesItem"; if it is missing, this non-null cast
        // throws. The value overwrites the companion field, so the most recently opened item is
        // the one left there for later readers.
        item = arguments?.getSerializable("kmesItem") as KmesItem

        tabLayout.tabGravity = TabLayout.GRAVITY_FILL
        val tabNormalTextColor = ContextCompat.getColor((activity as KmesActivity), R.color.tab_normal_color)
        val tabSelectedTextColor = ContextCompat.getColor((activity as KmesActivity), R.color.tab_selected_color)

        tabLayout.setTabTextColors(tabNormalTextColor, tabSelectedTextColor)//Non selected tab text color, Selcted tab text color
        // Clearing first keeps a repeat run of this method from appending a second pair of tabs.
        tabLayout.removeAllTabs()

        val fragmentArrayList = ArrayList<Fragment>()
        fragmentArrayList.add(KmesDetailedInfoFragment())
        tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.kmes_info_tab_title)))

        fragmentArrayList.add(KmesFilesFragment())
        tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.kmes_file_tab_title)))

        val adapter = TabsPagerAdapter(childFragmentManager, fragmentArrayList)
        view_pager?.adapter = adapter

        view_pager?.addOnPageChangeListener(TabLayout.TabLayoutOnPageChangeListener(tabLayout))
        tabLayout?.addOnTabSelectedListener(KmesTabListener(this))
    }

    companion object {
        /**
         * Shared by all instances of this fragment; null until the first detailed screen sets it.
         */
        var item: KmesItem? = null
    }

}
