/*
 * Lists the user's appeals and lets them narrow the list to one status through the options menu.
 * onStart gets an AppealsPresenter, attaches itself as its view and starts a load. release then
 * stops the refresh spinner and rebuilds the filter menu from the loaded status names. It fills
 * the list and re-applies any remembered filter. The chosen status lives in the companion object,
 * so it outlives any single fragment instance. onStop detaches the view and clears the response.
 */
package ua.gov.lanrodex.appeals

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.navigation.Navigation
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.appeal.detail.AppealsAdapter
import app.appeal.detail.AppealsPresenter
import app.claim.ui2.BaseFragment
import app.logging.AppLogger
import app.main.ViewIds
import ua.gov.lanrodex.App
import ua.gov.lanrodex.MainActivity
import ua.gov.lanrodex.R
import ua.gov.lanrodex.models.appeals.AppealItem

class AppealsFragment : BaseFragment() {
    /**
     * Kept from onCreateOptionsMenu so the entries can be rebuilt once data arrives. It stays null
     * until the menu is created.
     */
    private var filterMenu: Menu? = null
    @JvmField
    var viewModel: AppealsPresenter? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.appeal_fragment, container, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this, onCreateOptionsMenu is never called and no filter menu appears.
        setHasOptionsMenu(true)
    }
    override fun release() {
        val swipeRefreshLayout = view?.findViewById<SwipeRefreshLayout>(ViewIds.swipe_refresh)
        swipeRefreshLayout?.isRefreshing = false
        updateFilterMenu()
        updateAppealsList()
        // A status chosen earlier is applied again to the freshly loaded list.
        if (selectedFilter != null && selectedFilter != getString(R.string.appeal_filter_all)) applyFilter(selectedFilter!!)
    }

    override fun onStop() {
        super.onStop()
        viewModel?.view = null
        // After this, updateFilterMenu and applyFilter do nothing until a new response is loaded.
        viewModel?.response = null
    }

    override fun onResume() {
        super.onResume()
        // Clears the tab index remembered by DetailedAppealFragment.
        DetailedAppealFragment.savedTabIndex = null
        val swipeRefresh = view?.findViewById<SwipeRefreshLayout>(ViewIds.swipe_refresh)
        // The swipe handler is attached on every resume, so pull to refresh works from the first
        // display.
        swipeRefresh?.setOnRefreshListener {
            view?.findViewById<SwipeRefreshLayout>(ViewIds.swipe_refresh)?.isRefreshing =
                false
            App.requireAnalytics().logEvent("message_swipe_refresh", null)
            // The old response is dropped before the reload.
            viewModel?.response = null
            viewModel?.loadAppeals(true)
        }
    }

    override fun onStart() {
        super.onStart()
        viewModel = App.requireComponent().scannerProvider.get()
        viewModel?.view = this
        viewModel?.loadAppeals(false)
        // Right after onStop the response is null, so this call does nothing. The filter then
        // takes effect when release runs after loading.
        if (selectedFilter != null && selectedFilter != getString(R.string.menu_appeal_filter_all)) applyFilter(
            (selectedFilter)!!
        )
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.appeals_filter, menu)
        filterMenu = menu
        updateFilterMenu()
    }

    private fun updateFilterMenu() {
        if ((viewModel == null) ||
            (viewModel!!.response == null)
        ) return
        val statusSet =
            if (viewModel!!.response != null) viewModel!!.response!!.items?.map { it?.statusName.orEmpty() }
                ?.toSet() else null
        filterMenu?.clear()
        // Id 1 is the id onOptionsItemSelected checks to clear the filter and show the whole list.
        filterMenu?.add(Menu.NONE, 1, Menu.NONE, getString(R.string.appeal_filter_all))
        if (statusSet == null) return
        for (status in statusSet) {
            // A title-only add gets item id Menu.NONE, which routes the tap to the filter branch.
            filterMenu?.add(status)
        }
    }

    private fun updateAppealsList() {
        val response = viewModel?.response
        if (activity != null) {
            val toolbar = (activity as MainActivity).findViewById<Toolbar>(R.id.toolbar)
            toolbar.title = getString(R.string.menu_appeals)
        }
        if (response != null && response.items != null && response.items!!.isNotEmpty()) {
            view?.findViewById<TextView>(ViewIds.tv_non_info_title)?.visibility = View.GONE
            view?.findViewById<RecyclerView>(ViewIds.recycler_view)?.layoutManager = LinearLayoutManager(activity)
            view?.findViewById<RecyclerView>(ViewIds.recycler_view)?.adapter = AppealsAdapter(response.items, this)
        } else {
            // An absent or empty list shows the placeholder text instead.
            view?.findViewById<TextView>(ViewIds.tv_non_info_title)?.visibility = View.VISIBLE
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The "all" entry (id 1) drops the remembered status filter.
        if (item.itemId == 1) selectedFilter = null
        when (item.itemId) {
            android.R.id.home -> Navigation.findNavController(activity as MainActivity, R.id.nav_info_fragment)
                .navigateUp()

            // status filter entries are added without an id
            Menu.NONE -> {
                run {
                    if (item.title != null) {
                        selectedFilter = item.title.toString()
                    }
                    applyFilter(item.title.toString())
                }
            }

            else -> updateAppealsList()
        }
        return true
    }

    /**
     * Logs the chosen status, then shows only appeals whose statusName equals it exactly. The
     * toolbar title gets the status in brackets, as in "Appeals (Open)". With no response loaded,
     * it stops after logging.
     */
    private fun applyFilter(filter: String) {
        val bundle = Bundle()
        bundle.putString("appeal_filter_appeal", filter)
        App.requireAnalytics().logEvent("appeal_filter_appeal", bundle)
        val response = viewModel?.response
        if(response != null){
        val toolbar = (activity as MainActivity).findViewById<Toolbar>(R.id.toolbar)
        toolbar.title = getString(R.string.menu_appeals) + " (" + filter + ")"
        val itemList = ArrayList<AppealItem>()
        if (response.items != null) {
            for (item in response.items!!) {
                if (item?.statusName == filter && item != null) itemList.add(item)
            }
        }
        AppLogger.logValues(
            this, "User apply filter in appeals user has "
                    + itemList.size + " menu items"
        )
        requireView().findViewById<RecyclerView>(ViewIds.recycler_view).layoutManager =
            LinearLayoutManager(activity)
        requireView().findViewById<RecyclerView>(ViewIds.recycler_view).adapter =
            AppealsAdapter(itemList, this@AppealsFragment)
        }
    }

    fun openAppealDetails(appealsItem: AppealItem?) {
        val args = Bundle()
        // The detail screen receives the whole item, serialized under "appealKey".
        args.putSerializable("appealKey", appealsItem)
        Navigation.findNavController(activity as MainActivity, R.id.nav_info_fragment)
            .navigate(R.id.detailed_appeal, args)
    }

    companion object {
        /**
         * Shared by all instances, so a new fragment re-applies the last chosen status until "all"
         * is picked.
         */
        private var selectedFilter: String? = null
    }
}
