/*
 * Lists temporary disability records and opens the detail screen for a tapped one. Each onStart
 * takes a presenter from App.dagger.trackerProvider and links it to this fragment. If the
 * presenter's list is empty, it shows progress and loads the records through
 * createStorage().getNorvaTro() into NorvaTroObserver; otherwise it calls release at once to
 * render what the presenter holds. release fills the list, and onResult passes the chosen item to
 * DetailedNorvaTroFragment.
 */
package ua.gov.lanrodex.disability.norvatro

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.navigation.Navigation
import androidx.recyclerview.widget.RecyclerView

import app.claim.state.ItemClickCallback

import app.claim.ui2.BaseFragment

import app.norvatro.list.NorvaTroAdapter
import app.norvatro.list.NorvaTroObserver
import app.norvatro.list.NorvaTroPresenter
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import ua.gov.lanrodex.App
import ua.gov.lanrodex.MainActivity
import ua.gov.lanrodex.R
import ua.gov.lanrodex.models.norvatro.NorvaTroItem

class NorvaTroFragment : BaseFragment(), ItemClickCallback<NorvaTroItem> {

    var presenter: NorvaTroPresenter? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.temporary_disability, container, false)
    }

    override fun onStart() {
        super.onStart()
        presenter = App.dagger.trackerProvider.get()
        presenter?.view = this

        presenter?.let {

            // Fetch only when the presenter holds an empty list; otherwise show what it already has
            if (it.items?.isEmpty() == true) {

                it.view?.showProgress()

                App.dagger.createStorage().getNorvaTro()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(NorvaTroObserver(it))
            } else {
                it.view?.release()
            }
        }
    }

    override fun release() {
        if (presenter?.items.isNullOrEmpty()) {

            view?.findViewById<TextView>(R.id.tv_non_info_title)?.visibility = View.VISIBLE

        } else {
            view?.findViewById<TextView>(R.id.tv_non_info_title)?.visibility = View.GONE
            // The adapter gets the presenter's items and this fragment as its ItemClickCallback,
            // whose onResult opens the detail screen.
            view?.findViewById<RecyclerView>(R.id.recycler_view)?.adapter =
                NorvaTroAdapter(presenter?.items, this)

        }
    }

    override fun onResult(item: NorvaTroItem) {
        // Without an attached activity a tap is ignored, because the cast to MainActivity needs
        // one.
        if (activity != null) {
            val bundle = Bundle()
            // Key must match the one DetailedNorvaTroFragment reads.
            bundle.putSerializable("chosenNorvaTroItem", item)

            val navController = Navigation.findNavController(activity as MainActivity, R.id.nav_info_fragment)

            navController.navigate(R.id.temporary_disability_detailed, bundle)


            App.requireAnalytics().logEvent("temporary_disability_detailed_opened", null)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
