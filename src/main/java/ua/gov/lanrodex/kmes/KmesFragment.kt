/*
 * Lists the user's KMES items and leads to the request, detail and logout flows. Each onStart
 * obtains a list view model, attaches this fragment as its view, shows progress and fetches the
 * list from storage on the io scheduler, passing it to KmesListObserver on the main thread.
 * release() renders the view model's response, or the no-info title when there is none. Tapping an
 * item opens its detail screen, the floating button opens the request option screen, and any
 * options menu item logs out.
 */
package ua.gov.lanrodex.kmes

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.navigation.Navigation
import androidx.recyclerview.widget.RecyclerView
import app.main.ViewIds
import app.claim.state.AppComponents
import app.claim.state.ItemClickCallback
import app.claim.state.SharedPrefUtils
import app.claim.ui2.BaseFragment
import app.galleno.list.KmesAdapter
import app.galleno.list.KmesListObserver
import app.galleno.list.KmesListViewModel
import com.google.android.material.floatingactionbutton.FloatingActionButton
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import ua.gov.lanrodex.App
import ua.gov.lanrodex.R
import ua.gov.lanrodex.auth.AuthActivity
import ua.gov.lanrodex.models.kmes.KmesItem

class KmesFragment : BaseFragment(), ItemClickCallback<KmesItem> {

    /**
     * Casts the host to KmesActivity to use its nav controller, so this fragment works only inside
     * that activity.
     */
    private val navKmesController by lazy(LazyThreadSafetyMode.NONE) {
        Navigation.findNavController(activity as KmesActivity, R.id.nav_kmes_fragment)
    }

    var presenter: KmesListViewModel? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this call onCreateOptionsMenu is not invoked and the logout menu does not
        // appear.
        setHasOptionsMenu(true)
    }

    override fun release() {
        if (presenter?.response != null) {
            view?.findViewById<TextView?>(ViewIds.tv_non_info_title)?.visibility = View.GONE

            val recyclerView = view?.findViewById<RecyclerView>(ViewIds.recycler_view)!!
            recyclerView.adapter = KmesAdapter(presenter?.response?.items, this)

        } else
            view?.findViewById<TextView?>(ViewIds.tv_non_info_title)?.visibility = View.VISIBLE

    }

    override fun onStart() {
        super.onStart()

        // Unlike the insurance screen, the list is requested again on every start, with no check
        // for data already held.
        presenter = App.dagger.indexProvider.get()
        presenter?.view = this
        presenter?.run {
            view?.showProgress()
            App.dagger.createStorage().getCmesList()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(KmesListObserver(this))
        }

        (view?.findViewById<FloatingActionButton?>(ViewIds.fab))
            ?.setOnClickListener{ navKmesController.navigate(R.id.kmes_request_option, null)}

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.kmes_fragment, container, false)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.kmes_logout, menu)
    }

    /**
     * The tapped item goes to the detail destination as a Serializable under the key kmesItem, the
     * key any reader of this bundle has to use.
     */
    override fun onResult(item: KmesItem) {
        val bundle = Bundle()
        bundle.putSerializable("kmesItem",item)

        navKmesController.navigate(R.id.kmes_detailed, bundle)
    }

    /**
     * The item is not checked, so every menu item acts as logout. It logs an analytics event,
     * clears the test-server and logged-in flags, and starts AuthActivity in a new, cleared task
     * so the back stack keeps no screen from this session.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val applicationComponent = AppComponents()
        applicationComponent.inject()

        App.firebaseAnalytics.logEvent("profile_logout", null)

        SharedPrefUtils.prefs.putBoolean("IS_TEST_SERVER", false)
        SharedPrefUtils.prefs.putBoolean("IS_LOGED_IN", false)
        val intent = Intent(App.getAppContext(), AuthActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        App.getAppContext().startActivity(intent)
        return true
    }
}
