/*
 * Shows the user's messages in a swipe-to-refresh list, with a title shown instead when there are
 * none. Each onStart fetches a MessagesPresenter from App.dagger.clockProvider, attaches this
 * fragment as its view and loads messages. The release override renders whatever messageItems the
 * presenter holds, and onStop detaches the fragment again. Views are looked up through a per-id
 * cache that onDestroyView empties.
 */
package ua.gov.lanrodex.messages

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import app.main.ViewIds
import app.claim.ui2.BaseFragment
import app.messages.MessagesAdapter
import app.messages.MessagesPresenter

import ua.gov.lanrodex.App
import ua.gov.lanrodex.R

class MessagesFragment : BaseFragment() {
    /**
     * Replaced on every onStart and null until the first start, so each use goes through safe
     * calls.
     */
    private var messagesViewModel: MessagesPresenter? = null

    /**
     * Created lazily by getCachedView and keyed by view id.
     */
    private var viewCache: HashMap<Int, View?>? = null


    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.messages, container, false)
    }

    override fun release() {
        // The spinner is stopped whatever the outcome, before the empty and non-empty cases split.
        val swipeRefreshLayout = getCachedView(ViewIds.swipe_refresh) as SwipeRefreshLayout?
        swipeRefreshLayout?.isRefreshing = false
        // A null list and an empty list both count as no messages and show the empty-state title.
        if (messagesViewModel?.messageItems == null || messagesViewModel?.messageItems?.isEmpty() == true) {
            (getCachedView(ViewIds.tv_non_info_title) as TextView?)?.visibility = View.VISIBLE
        } else {
            (getCachedView(ViewIds.tv_non_info_title) as TextView?)?.visibility = View.GONE
            val recyclerView = getCachedView(ViewIds.recycler_view) as RecyclerView?
            recyclerView?.layoutManager = LinearLayoutManager(context)
            recyclerView?.adapter = MessagesAdapter(messagesViewModel?.messageItems, this)
        }
    }

    override fun onStart() {
        super.onStart()
        messagesViewModel =
                App.dagger.clockProvider.get()
        messagesViewModel?.view = this
        messagesViewModel?.loadMessages(true)

        (getCachedView(ViewIds.swipe_refresh) as SwipeRefreshLayout?)?.setOnRefreshListener {
            (getCachedView(ViewIds.swipe_refresh) as SwipeRefreshLayout?)?.isRefreshing = false
            App.requireAnalytics().logEvent("message_swipe_refresh", null)
            // Clearing the list first makes the reload replace the old items rather than reuse
            // them.
            messagesViewModel?.messageItems = null
            messagesViewModel?.loadMessages(true)
        }
    }

    override fun onStop() {
        super.onStop()
        // Detaching here stops the presenter from keeping a reference to a stopped fragment.
        messagesViewModel?.view = null
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cached views belong to the destroyed hierarchy
        viewCache?.clear()
    }

    // Finds a view once and caches it; returns null while the fragment has no view
    private fun getCachedView(viewId: Int): View? {
        if (viewCache == null) viewCache = HashMap()
        var result = viewCache!![viewId]
        // Only non-null entries count as hits, so an id not found in the layout is searched again
        // on every call.
        if (result != null) return result
        val view = view
        // Before onCreateView or after onDestroyView there is no view, and nothing is cached.
        if (view == null) {
            return null
        } else {
            result = view.findViewById(viewId)
            viewCache!![viewId] = result
            return result
        }
    }

}
