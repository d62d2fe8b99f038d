/*
 * Fills the cascading address spinners for regions, districts and towns from reference
 * dictionaries, and keeps the loaded entries in insertion-ordered maps keyed by display name.
 * Regions go through ReferenceLoader on the first call and come from the regions cache after that.
 * Districts and towns are fetched by parent code on the io scheduler, and their results are
 * handled on the main thread. Each successful load refills the caller's map and turns its keys, in
 * order, into the spinner's items. attach empties every cache, so the next setupRegion call loads
 * the regions again.
 */
package app.claim.dictionary

import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatSpinner
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import app.claim.ui.ReferenceLoader
import app.claim.ui2.Presenter
import app.claim.ui2.ViewContract
import app.claim.state.AppUtils
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.observers.DisposableSingleObserver
import io.reactivex.schedulers.Schedulers
import retrofit2.Response
import ua.gov.lanrodex.App
import ua.gov.lanrodex.R
import ua.gov.lanrodex.models.claim.Reference

class AddressPresenter : Presenter<ViewContract>() {

    /**
     * Region name to Reference, filled by ReferenceLoader. setupRegion uses whether this map is
     * empty to decide between loading and reusing the cache.
     */
    val regions: LinkedHashMap<String, Reference?> = linkedMapOf()
    /**
     * Caches for the lower address levels. Within this class only attach touches them, but any of
     * them can be passed to setupDistrict or setupTown as the map to fill.
     */
    val districtCache: LinkedHashMap<String, Reference?> = linkedMapOf()
    val townCache: LinkedHashMap<String, Reference?> = linkedMapOf()
    val streetCache: LinkedHashMap<String, Reference?> = linkedMapOf()
    val buildingCache: LinkedHashMap<String, Reference?> = linkedMapOf()

    /**
     * Given to ReferenceLoader while regions load. When the loader reports an empty result through
     * onEmpty, it hides the district spinner and its label. Either of them may be null.
     */
    class VisibilityCallback(val spinner: AppCompatSpinner?,
                             val label: TextView?) : ReferenceLoader.LoadCallback {
        override fun onEmpty() {
            spinner?.visibility = View.GONE
            label?.visibility = View.GONE
        }
    }

    /**
     * On the first call ReferenceLoader loads the regions and fills the spinner. Later calls
     * rebuild the spinner from the cached keys without a network request.
     */
    fun setupRegion(regionSpinner: AppCompatSpinner?, districtSpinner: AppCompatSpinner?, socrDistrict: TextView?) {
        val region = App.getContext().getString(R.string.region)
        val select = App.getContext().getString(R.string.empty_choose)
        if (regions.isEmpty()) {
            // ReferenceLoader makes the KOATUU_REGION request itself and fills the spinner.
            ReferenceLoader.load(regions, "KOATUU_REGION", region, regionSpinner, view, select,
                    VisibilityCallback(districtSpinner, socrDistrict))
        } else {
            val currentView = view
            // The keys keep the order in which ReferenceLoader inserted them, so the spinner shows
            // the same order as on the first load.
            val list = ArrayList(regions.map { it.key })
            if (regionSpinner != null) {
                // The view is either a fragment or the activity itself
                val activity: FragmentActivity =
                        if (currentView is Fragment) currentView.requireActivity() else currentView as AppCompatActivity
                AppUtils.setupSpinner(activity, regionSpinner, list)
            }
        }
    }

    /**
     * Requests the districts under the given code and fills items with them. A null items map
     * skips the request entirely, so the spinner and label are left as they were. On a successful
     * load the controls are shown, or hidden if the list comes back empty.
     */
    fun setupDistrict(items: LinkedHashMap<String, Reference?>?, code: String, spinner: AppCompatSpinner?, socr: TextView?) {
        val district = App.getContext().getString(R.string.district)
        val select = App.getContext().getString(R.string.empty_choose)
        if (items != null) {
            App.dagger.createStorage().getDistricts(code)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : DisposableSingleObserver<Response<List<Reference>>>() {
                        override fun onSuccess(response: Response<List<Reference>>) {
                            if (response.isSuccessful && response.body() != null) {
                                // An empty list hides both controls and leaves items untouched, so
                                // any districts loaded earlier stay in the map.
                                if (response.body()!!.isEmpty()) {
                                    spinner?.visibility = View.GONE
                                    socr?.visibility = View.GONE
                                } else {
                                    spinner?.visibility = View.VISIBLE
                                    socr?.visibility = View.VISIBLE

                                    // Clearing first and then inserting the two header keys makes
                                    // them the first two entries. For example, a body [A,
                                    // B(blocked), C] gives the items [district label, choose
                                    // label, A, C]. A later reference with a name already present
                                    // replaces the earlier one but keeps its position.
                                    items.clear()
                                    items[district] = null
                                    items[select] = null

                                    for (reference in response.body()!!) {
                                        // A null isBlocked is not equal to false, so references
                                        // with no flag are left out as well as blocked ones.
                                        if (reference.isBlocked == false) {
                                            // A null name is stored under the empty string, so
                                            // several unnamed references collapse into a single
                                            // entry.
                                            items[reference.name.orEmpty()] = reference
                                        }
                                    }
                                    val currentView = view
                                    val list = ArrayList(items.map { it.key })
                                    if (spinner != null) {
                                        // The view is either a fragment or the activity itself
                                        val activity: FragmentActivity =
                                                if (currentView is Fragment) currentView.requireActivity() else currentView as AppCompatActivity
                                        AppUtils.setupSpinner(activity, spinner, list)
                                    }
                                }
                            } else {
                                // Both an unsuccessful HTTP status and a null body show the same
                                // load error, and the spinner is not changed.
                                view?.showMessage(
                                        App.getContext().getString(R.string.reference_load_error))
                            }
                        }

                        override fun onError(e: Throwable) {
                            view?.showMessage(
                                    App.getContext().getString(R.string.reference_load_error))
                        }

                    })
        }
    }

    /**
     * Works the same way as setupDistrict, but it calls getCities and puts the town label in front
     * of the choose label.
     */
    fun setupTown(items: LinkedHashMap<String, Reference?>?, code: String, spinner: AppCompatSpinner?, socr: TextView?) {
        val town = App.getContext().getString(R.string.town)
        val select = App.getContext().getString(R.string.empty_choose)
        if (items != null) {
            App.dagger.createStorage().getCities(code)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : DisposableSingleObserver<Response<List<Reference>>>() {
                        override fun onSuccess(response: Response<List<Reference>>) {
                            if (response.isSuccessful && response.body() != null) {
                                if (response.body()!!.isEmpty()) {
                                    spinner?.visibility = View.GONE
                                    socr?.visibility = View.GONE
                                } else {
                                    spinner?.visibility = View.VISIBLE
                                    socr?.visibility = View.VISIBLE

                                    items.clear()
                                    items[town] = null
                                    items[select] = null

                                    for (reference in response.body()!!) {
                                        if (reference.isBlocked == false) {
                                            items[reference.name.orEmpty()] = reference
                                        }
                                    }
                                    val currentView = view
                                    val list = ArrayList(items.map { it.key })
                                    if (spinner != null) {
                                        // The view is either a fragment or the activity itself
                                        val activity: FragmentActivity =
                                                if (currentView is Fragment) currentView.requireActivity() else currentView as AppCompatActivity
                                        AppUtils.setupSpinner(activity, spinner, list)
                                    }
                                }
                            } else {
                                view?.showMessage(
                                        App.getContext().getString(R.string.reference_load_error))
                            }
                        }

                        override fun onError(e: Throwable) {
                            view?.showMessage(
                                    App.getContext().getString(R.string.reference_load_error))
                        }

                    })
        }
    }

    /**
     * Empties all five caches, so no entries from before survive the attach. After this,
     * setupRegion goes back to ReferenceLoader.
     */
    override fun attach() {
        regions.clear()
        districtCache.clear()
        townCache.clear()
        streetCache.clear()
        buildingCache.clear()
    }
}
