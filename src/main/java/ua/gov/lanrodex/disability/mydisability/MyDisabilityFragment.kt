/*
 * Lists the user's disability records and opens the detail screen for a tapped one. Each onStart
 * takes a presenter from App.dagger.schemaProvider, links it to this fragment, shows progress and
 * fetches the list from the API, with the result delivered to DisabilityListCallback on the main
 * thread. release then fills the list from the presenter's items, and onResult navigates to
 * MyDisabilityDetailed with the chosen item.
 */
package ua.gov.lanrodex.disability.mydisability

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.navigation.Navigation
import androidx.recyclerview.widget.RecyclerView

import app.claim.state.ItemClickCallback

import app.claim.ui2.BaseFragment

import app.disability.DisabilityAdapter
import app.disability.DisabilityListCallback
import app.disability.DisabilityListStore
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import ua.gov.lanrodex.App
import ua.gov.lanrodex.MainActivity
import ua.gov.lanrodex.R
import ua.gov.lanrodex.models.disabilitylist.DisabilityItem

class MyDisabilityFragment : BaseFragment(), ItemClickCallback<DisabilityItem> {

    var presenter: DisabilityListStore? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.my_disability_list_fragment, container, false)
    }

    override fun onStart() {
        super.onStart()

        presenter = App.dagger.schemaProvider.get()
        presenter?.view = this

        presenter?.let {
            it.view?.showProgress()

            // The request runs on the io scheduler and its result is observed on the main thread,
            // where view updates are allowed. It is started on every onStart, whatever the
            // presenter already holds.
            App.requireComponent().api().getDisabilityList()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(DisabilityListCallback(it))
        }
    }

    override fun onStop() {
        super.onStop()
        // Clears the link set in onStart while the fragment is stopped.
        presenter?.view = null
    }

    override fun release() {
        // A null item list and an empty one both show the no-information title instead of the
        // list.
        if (presenter?.items.isNullOrEmpty()) {

            view?.findViewById<TextView>(R.id.tv_non_info_title)?.visibility = View.VISIBLE

        } else {

            view?.findViewById<TextView>(R.id.tv_non_info_title)?.visibility = View.GONE
            view?.findViewById<RecyclerView>(R.id.recycler_view)?.adapter = DisabilityAdapter(presenter?.items, this)

        }
    }

    override fun onResult(item: DisabilityItem) {

        val bundle = Bundle()
        bundle.putSerializable("MyDisabilityDetailed", item)


        Navigation.findNavController(activity as MainActivity, R.id.nav_info_fragment).navigate(
            R.id.my_disability_detailed,
            bundle
        )
        App.requireAnalytics().logEvent("my_disability_detailed_opened", null)

    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
