/*
 * Lists employment history records and opens a detail screen when one is tapped. newInstance
 * stores the list in historyItems, onCreateView hands it to an EmploymentHistoryAdapter with the
 * fragment as callback, and onResult navigates with the chosen item. historyItems has to be set
 * before onCreateView runs for the records to appear.
 */
package employmenthistory.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.navigation.Navigation
import androidx.recyclerview.widget.RecyclerView
import app.claim.state.ItemClickCallback
import ua.gov.lanrodex.App
import ua.gov.lanrodex.MainActivity
import ua.gov.lanrodex.R
import ua.gov.lanrodex.models.employmenthistory.EmploymentHistoryItem

class EmploymentHistoryListFragment : Fragment(), ItemClickCallback<EmploymentHistoryItem> {

    private var viewCache: HashMap<*, *>? = null
    /**
     * Read only when the view is created, so replacing it afterwards does not reach an adapter
     * that already exists.
     */
    var historyItems: List<EmploymentHistoryItem>? = null

    override fun onResult(item: EmploymentHistoryItem) {
        // Without an attached activity there is no navigation controller to look up, so the tap is
        // dropped.
        if (activity != null) {
            val args = Bundle()
            // The whole item is passed through putSerializable under this key.
            args.putSerializable("chosenEmploymentHistory", item)

            // The activity is cast to MainActivity, and the controller comes from its
            // nav_info_fragment host.
            Navigation.findNavController(activity as MainActivity, R.id.nav_info_fragment).navigate(R.id.employment_history_detailed, args)
            // The analytics event is logged only after navigate returns without throwing.
            App.requireAnalytics().logEvent("employment_history_detailed_opened", null)
        }
    }


    override fun onDestroyView() {
        super.onDestroyView()
        viewCache?.clear()
    }

    companion object {
        fun newInstance(historyItems: List<EmploymentHistoryItem>?): EmploymentHistoryListFragment {
            val fragment = EmploymentHistoryListFragment()
            fragment.historyItems = historyItems
            return fragment
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.employment_history_list_fragment, container, false)

        // The fragment itself is the click callback, so row taps end up in onResult.
        view.findViewById<RecyclerView>(R.id.recycler_view).adapter =
            EmploymentHistoryAdapter(historyItems, this)

        return view
    }
}
