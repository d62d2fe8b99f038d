/*
 * Fills Android spinners with reference lists (OPFU items, service centers and staff) and maps
 * spinner selections back to their references. Each list is a LinkedHashMap whose keys, in
 * insertion order, become the spinner entries; header and "choose" rows map to null. Network lists
 * come from App.dagger's storage as RxJava singles run on the io scheduler and delivered on the
 * main thread. The spinner is then filled through the hosting activity of view, and the
 * ResultCallback gets "" on success. attach empties all three maps, so the OPFU list is fetched
 * again after the next attach.
 */
package app.zennora.ui

import android.view.View
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatSpinner
import androidx.fragment.app.Fragment
import app.claim.core.state.AppUtils
import app.claim.state.ResultCallback
import app.claim.ui2.Presenter
import app.claim.ui2.ViewContract
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.observers.DisposableSingleObserver
import io.reactivex.schedulers.Schedulers
import retrofit2.Response
import ua.gov.lanrodex.App
import ua.gov.lanrodex.R
import ua.gov.lanrodex.models.claim.Reference
import ua.gov.lanrodex.models.reception.appointment.OpfuItem

class ReferenceSpinnerPresenter : Presenter<ViewContract>() {
    /**
     * Service centers keyed by name; only read and cleared here, and filtered by
     * populateServiceCenters.
     */
    @JvmField
    val offices = LinkedHashMap<String, Reference?>()
    /**
     * Rebuilt by each populateStaff call; the first two keys are the staff header and the choose
     * label, both mapped to null.
     */
    @JvmField
    val staffReferences = LinkedHashMap<String, Reference?>()
    /**
     * Cache for loadOpfuItems: once it holds entries, later calls reuse it without a request.
     */
    @JvmField
    val opfuItems = LinkedHashMap<String, OpfuItem?>()

    override fun attach() {
        opfuItems.clear()
        offices.clear()
        staffReferences.clear()
    }

    fun getStaffReferences(): LinkedHashMap<String, Reference?> = staffReferences

    /**
     * On an empty cache the spinner is filled asynchronously; on a filled cache it is filled at
     * once, and the callback fires before the spinner is filled.
     */
    fun loadOpfuItems(spinner: AppCompatSpinner?, callback: ResultCallback<String>?) {
        val header = App.getAppContext().getString(R.string.appointment_opfu)
        if (opfuItems.isEmpty()) {
            App.dagger.createStorage().getOpfuList()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : DisposableSingleObserver<Response<List<OpfuItem>>>() {
                    override fun onSuccess(response: Response<List<OpfuItem>>) {
                        if (response != null && response.isSuccessful()) {
                            // The header goes in first so it becomes the first spinner entry.
                            opfuItems[header] = null
                            // Keys are code and name joined by a space, for example code 5 and
                            // name A give "5 A"; an item with an identical key replaces the
                            // earlier one.
                            response.body()?.forEach { opfuItems["${it.code} ${it.name}"] = it }
                            // view must be a Fragment or an AppCompatActivity; any other view, or
                            // null, fails the cast.
                            val ctx = view
                            val items = ArrayList(opfuItems.keys)
                            if (spinner != null) {
                                // the spinner adapter is built on the hosting activity
                                AppUtils.helper.fillSpinner(
                                    if (ctx is Fragment) ctx.requireActivity() else (ctx as AppCompatActivity),
                                    spinner,
                                    items
                                )
                            }
                            callback?.onResult("")
                        } else {
                            // On a failed response nothing is cached, so the next call requests
                            // again.
                            callback?.onError("")
                        }
                    }

                    override fun onError(e: Throwable) {
                        callback?.onError("")
                    }
                })
        } else {
            callback?.onResult("")
            val ctx = view
            val items = ArrayList(opfuItems.keys)
            if (spinner != null) {
                AppUtils.helper.fillSpinner(
                    if (ctx is Fragment) ctx.requireActivity() else (ctx as AppCompatActivity),
                    spinner,
                    items
                )
            }
        }
    }

    /**
     * Works synchronously on offices: a center is kept when its code parsed as Int equals
     * opfuSelected, so code "12" and "012" both match 12. A non-numeric code makes toInt throw,
     * and nothing here catches it. With a null opfuSelected, entries with a null value or null
     * code compare equal and pass, and a null entry lands under the empty key.
     */
    fun populateServiceCenters(
        spinner: AppCompatSpinner?,
        opfuSelected: Int?,
        label: TextView?,
        onComplete: ResultCallback<String>? = null
    ) {
        val centerHeader = App.getAppContext().getString(R.string.appointment_service_center)
        val chooseLabel = App.getAppContext().getString(R.string.empty_choose)
        val centersMap = LinkedHashMap<String, Reference?>()
        centersMap[centerHeader] = null
        centersMap[chooseLabel] = null
        val filtered = offices.filter { it.value?.code?.toInt() == opfuSelected }.values.toList()
        if (filtered.isNotEmpty()) {
            // Names are keys, so centers sharing a name keep only the last; a null name becomes
            // "".
            filtered.forEach { centersMap[it?.name ?: ""] = it }
            val ctx = view
            val items = ArrayList(centersMap.keys)
            if (spinner != null) {
                AppUtils.helper.fillSpinner(
                    if (ctx is Fragment) ctx.requireActivity() else (ctx as AppCompatActivity),
                    spinner,
                    items
                )
            }
            label?.visibility = View.VISIBLE
            spinner?.visibility = View.VISIBLE
            onComplete?.onResult("")
        } else {
            // No matching center hides both views and reports onError with "".
            spinner?.visibility = View.GONE
            label?.visibility = View.GONE
            onComplete?.onError("")
        }
    }

    /**
     * Same handling as loadStaffByCenterId, but asks the storage for staff by a string
     * service-center id.
     */
    fun loadStaffByCenter(
        spinner: AppCompatSpinner?,
        scId: String,
        label: TextView?,
        callback: ResultCallback<String?>?
    ) {
        App.dagger.createStorage().getScStaff(scId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : DisposableSingleObserver<Response<List<Reference>>>() {
                override fun onSuccess(response: Response<List<Reference>>) {
                    if (response != null && response.isSuccessful() && response.body() != null) {
                        populateStaff(spinner, label, response, callback)
                    } else {
                        // Failures show the localized load error through view and pass the same
                        // text to the callback.
                        val message = App.getAppContext().getString(R.string.reference_load_error)
                        view?.showMessage(message)
                        callback?.onError(message)
                    }
                }

                override fun onError(e: Throwable) {
                    val message = App.getAppContext().getString(R.string.reference_load_error)
                    view?.showMessage(message)
                    callback?.onError(message)
                }
            })
    }

    /**
     * Same handling as loadStaffByCenter, but uses getOpfuStaff with an integer id.
     */
    fun loadStaffByCenterId(
        spinner: AppCompatSpinner?,
        centerId: Int,
        label: TextView?,
        callback: ResultCallback<String?>?
    ) {
        App.dagger.createStorage().getOpfuStaff(centerId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : DisposableSingleObserver<Response<List<Reference>>>() {
                override fun onSuccess(response: Response<List<Reference>>) {
                    if (response != null && response.isSuccessful() && response.body() != null) {
                        populateStaff(spinner, label, response, callback)
                    } else {
                        val message = App.getAppContext().getString(R.string.reference_load_error)
                        view?.showMessage(message)
                        callback?.onError(message)
                    }
                }

                override fun onError(e: Throwable) {
                    val message = App.getAppContext().getString(R.string.reference_load_error)
                    view?.showMessage(message)
                    callback?.onError(message)
                }
            })
    }

    fun populateStaff(
        spinner: AppCompatSpinner?,
        label: TextView?,
        response: Response<List<Reference>>,
        callback: ResultCallback<String?>?
    ) {
        val staffHeader = App.getAppContext().getString(R.string.staff_full_name)
        val chooseLabel = App.getAppContext().getString(R.string.empty_choose)
        // Clearing first means an earlier staff list is gone even when the new one turns out
        // empty.
        staffReferences.clear()
        staffReferences[staffHeader] = null
        staffReferences[chooseLabel] = null
        // only staff members that are not blocked are offered
        val filtered = response.body()?.filter { it.isBlocked == false }
        if (filtered != null && filtered.isNotEmpty()) {
            for (reference in filtered) {
                if (reference.isBlocked == false) {
                    // Staff sharing a name collapse to the last one.
                    staffReferences[reference.name.toString()] = reference
                }
            }
            val ctx = view
            val items = ArrayList(staffReferences.keys)
            if (spinner != null) {
                AppUtils.helper.fillSpinner(
                    if (ctx is Fragment) ctx.requireActivity() else (ctx as AppCompatActivity),
                    spinner,
                    items
                )
            }
            // Only the spinner is made visible here; the label keeps its current visibility.
            spinner?.visibility = View.VISIBLE
            callback?.onResult("")
        } else {
            spinner?.visibility = View.GONE
            label?.visibility = View.GONE
            // "emptyMap" tells an empty list apart from load failures, which carry the localized
            // message.
            callback?.onError("emptyMap")
        }
    }

    /**
     * Looks up the selected entry's text in the map and parses its id. Header rows give null, and
     * a non-numeric id throws inside the try and also yields null. For example, selected "A"
     * mapped to id "42" returns 42.
     */
    fun selectedReferenceId(
        spinner: AppCompatSpinner?,
        references: LinkedHashMap<String, Reference?>?
    ): Int? = try {
        references?.get(spinner?.selectedItem.toString())?.id?.toInt()
    } catch (ignored: Exception) {
        null
    }

    /**
     * Finds the name of the reference whose id equals scId (the last match wins), then scans the
     * spinner for an entry with that exact text.
     */
    fun findPositionById(scId: String, references: LinkedHashMap<String, Reference?>?, spinner: Spinner?): Int? {
        var name = ""
        references?.forEach { (_, value) -> if (value?.id == scId) name = value?.name.toString() }
        val size = spinner?.count ?: 0
        for (i in 0 until size) {
            if (spinner?.getItemAtPosition(i) == name) return i
        }
        // No match gives position 0, the header row, so the result is never null.
        return 0
    }
}
