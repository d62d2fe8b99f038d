/*
 * Loads address reference lists into spinners and keeps each list in an insertion-ordered map from
 * display text to Reference, so a spinner position matches the map's key order. Regions come
 * through ReferenceLoader once and are reused from the regions map afterwards. Districts and towns
 * are requested from the API for a chosen region or district id on every call. Each request runs
 * on the IO scheduler and is handled on the main thread, where the spinner and its label are shown
 * or hidden and refilled. attach empties every map, so the next loadRegions after it goes back to
 * ReferenceLoader.
 */
package app.talsator.claim

import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatSpinner
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import app.claim.ui.ReferenceLoader
import app.claim.core.state.AppUtils
import app.claim.ui2.Presenter
import app.claim.ui2.ViewContract
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.observers.DisposableSingleObserver
import io.reactivex.schedulers.Schedulers
import retrofit2.Response
import ua.gov.lanrodex.App
import ua.gov.lanrodex.R
import ua.gov.lanrodex.models.claim.Reference

class AddressSpinners : Presenter<ViewContract>() {
    
    companion object {
        
        /**
         * Passed to ReferenceLoader for the region list; when onEmpty is called, it hides the
         * district spinner and label given to it, not the region spinner.
         */
        private class HideSpinnerCallback(private val spinner: AppCompatSpinner?,
                                          private val view: TextView?) : ReferenceLoader.LoadCallback {
            override fun onEmpty() {
                spinner?.visibility = View.GONE
                view?.visibility = View.GONE
            }
        }
    }
    
    /**
     * Keys are spinner texts and values the matching Reference, with null for placeholder rows;
     * insertion order is the order shown in the spinner.
     */
    val regions = LinkedHashMap<String, Reference?>()
    val districts = LinkedHashMap<String, Reference?>()
    val towns = LinkedHashMap<String, Reference?>()
    val villages = LinkedHashMap<String, Reference?>()
    val streets = LinkedHashMap<String, Reference?>()
    
    fun loadRegions(spinner: AppCompatSpinner?,
                    districtSpinner: AppCompatSpinner?,
                    districtLabel: TextView?) {
        val region = App.getContext().getString(R.string.region)
        val chooseString = App.getContext().getString(R.string.empty_choose)
        
        // An empty map means no regions were loaded since the last attach; otherwise the cached
        // keys are put back into the spinner without any request.
        if (regions.isEmpty()) {
            // ReferenceLoader makes the KOATUU_REGION request itself and fills the spinner.
            ReferenceLoader.load(regions, "KOATUU_REGION", region, spinner, view, chooseString, HideSpinnerCallback(
                    districtSpinner, districtLabel
                ))
        } else {
            val items = ArrayList(regions.keys)
            if (spinner != null) {
                val host = view
                // The spinner adapter needs a FragmentActivity: a Fragment view gives its host
                // activity, and any other view is cast to AppCompatActivity.
                val activity: FragmentActivity? = if (host is Fragment) host.activity else host as AppCompatActivity
                AppUtils.fillSpinner(activity, spinner, items)
            }
        }
    }
    
    /**
     * Fills the map passed in, not necessarily the districts field, and a null map skips the
     * request entirely. With a body of two unblocked districts A and B, the map ends as header,
     * choose prompt, A, B, so spinner positions 0 and 1 are placeholders and position 2 is A.
     */
    fun loadDistricts(districts: LinkedHashMap<String, Reference?>?,
                      regionId: String,
                      districtSpinner: AppCompatSpinner?,
                      districtLabel: TextView?) {
        val district = App.getContext().getString(R.string.district)
        val chooseString = App.getContext().getString(R.string.empty_choose)
        
        if (districts != null) {
            App.requireComponent()
                .api()
                .getDistricts(regionId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : DisposableSingleObserver<Response<List<Reference>>>() {
                    override fun onSuccess(response: Response<List<Reference>>) {
                        val body = response.body()
                        if (response.isSuccessful && body != null) {
                            // An empty but successful list hides the district row and leaves the
                            // map with whatever it held before.
                            if (body.isEmpty()) {
                                districtSpinner?.visibility = View.GONE
                                districtLabel?.visibility = View.GONE
                            } else {
                                districtSpinner?.visibility = View.VISIBLE
                                districtLabel?.visibility = View.VISIBLE
                                
                                // Rebuilt from scratch on each non-empty response, so districts of
                                // a previously chosen region do not remain.
                                districts.clear()
                                districts[district] = null
                                districts[chooseString] = null
                                
                                body.forEach {
                                    // Only references whose isBlocked equals false get a row. A
                                    // repeated name overwrites the earlier Reference but keeps its
                                    // first position, and a null name becomes an empty key.
                                    if (it.isBlocked == false)
                                        districts[it.name.orEmpty()] = it
                                }
                                
                                val items = ArrayList(districts.keys)
                                // Unlike loadRegions, the spinner is filled only while a view is
                                // attached.
                                if (districtSpinner != null && view != null) {
                                    val host = view
                                    val activity: FragmentActivity? = if (host is Fragment) host.activity else host as AppCompatActivity
                                    AppUtils.fillSpinner(activity, districtSpinner, items)
                                }
                            }
                        } else {
                            // A non-2xx response or a missing body reports the same load error as
                            // a failed request.
                            view?.showMessage(App.getContext().getString(R.string.reference_load_error))
                        }
                    }
                    
                    override fun onError(throwable: Throwable) {
                        view?.showMessage(App.getContext().getString(R.string.reference_load_error))
                    }
                })
        }
    }
    
    /**
     * Same flow as loadDistricts, but for the towns of the given district id via getCities, with
     * the town string as the header row.
     */
    fun loadTowns(towns: LinkedHashMap<String, Reference?>?,
                  districtId: String,
                  townSpinner: AppCompatSpinner?,
                  townLabel: TextView?) {
        val town = App.getContext().getString(R.string.town)
        val chooseString = App.getContext().getString(R.string.empty_choose)
        
        if (towns != null) {
            App.requireComponent()
                .api()
                .getCities(districtId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : DisposableSingleObserver<Response<List<Reference>>>() {
                    override fun onSuccess(response: Response<List<Reference>>) {
                        val body = response.body()
                        if (response.isSuccessful && body != null) {
                            if (body.isEmpty()) {
                                townSpinner?.visibility = View.GONE
                                townLabel?.visibility = View.GONE
                            } else {
                                townSpinner?.visibility = View.VISIBLE
                                townLabel?.visibility = View.VISIBLE
                                
                                towns.clear()
                                towns[town] = null
                                towns[chooseString] = null
                                
                                body.forEach {
                                    if (it.isBlocked == false)
                                        towns[it.name.orEmpty()] = it
                                }
                                
                                val items = ArrayList(towns.keys)
                                if (townSpinner != null && view != null) {
                                    val host = view
                                    val activity: FragmentActivity? = if (host is Fragment) host.activity else host as AppCompatActivity
                                    AppUtils.fillSpinner(activity, townSpinner, items)
                                }
                            }
                        } else {
                            view?.showMessage(App.getContext().getString(R.string.reference_load_error))
                        }
                    }
                    
                    override fun onError(throwable: Throwable) {
                        view?.showMessage(App.getContext().getString(R.string.reference_load_error))
                    }
                })
        }
    }
    
    /**
     * Clearing all five maps on attach drops the cached regions, so the next loadRegions asks
     * ReferenceLoader again; in this class villages and streets are cleared only here.
     */
    override fun attach() {
        regions.clear()
        districts.clear()
        towns.clear()
        villages.clear()
        streets.clear()
    }
}
