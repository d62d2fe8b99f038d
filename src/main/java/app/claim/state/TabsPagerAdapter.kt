package app.claim.state

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

/**
 * Pages of a tabbed screen (appeal details, employment history, KMES request details): page N is
 * fragments[N], in the order the caller added its tabs. The tab titles live in the caller's
 * TabLayout, so the adapter gives none. Every page is resumed together with its host.
 */
@Suppress("DEPRECATION")
class TabsPagerAdapter(
    fragmentManager: FragmentManager,
    private val fragments: List<Fragment>
) : FragmentPagerAdapter(fragmentManager, BEHAVIOR_SET_USER_VISIBLE_HINT) {

    /**
     * FragmentPagerAdapter calls this only for pages not already in the fragment manager; it
     * reuses the others by position.
     */
    override fun getItem(position: Int): Fragment = fragments[position]

    override fun getCount(): Int = fragments.size
}
