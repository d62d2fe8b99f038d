/*
 * Backs the appointment booking form by filling the office, service center, year, month and
 * subject spinners and by checking what is selected in them. Each LinkedHashMap maps a display
 * label to its reference, and its keys are handed to the spinner in insertion order, so spinner
 * position n is the nth key. Reference lists are fetched once and cached in these maps, and later
 * populate calls rebuild the spinner from the cached keys. Network requests subscribe on the io
 * scheduler and deliver results on the main thread. validateSpinner only ever raises the shared
 * invalid flag, so callers clear it before a round of checks.
 */
package app.appointment.booking

import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatSpinner
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import app.claim.state.AppUtils
import app.claim.ui.ReferenceLoader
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
import ua.gov.lanrodex.models.reception.appointment.schedule.ScheduleResponse

class AppointmentPresenter : Presenter<ViewContract>() {

    /**
     * Subject labels mapped to references, filled on the first populateSubjects call and read by
     * the submit listener until the fragment reports scheduleLoaded.
     */
    val subjects = LinkedHashMap<String, Reference>()
    /**
     * Read by the submit listener in place of subjects, for both validation and id lookup, once
     * the fragment reports scheduleLoaded.
     */
    val themes = LinkedHashMap<String, Reference>()
    /**
     * Office id whose service centers were last requested. It starts at -1, so the first call with
     * any other id loads, and a repeated id skips the request and leaves the spinner unchanged.
     */
    var serviceCenterId: Int? = -1
    /**
     * Service center label mapped to its reference. The first two entries are the header and the
     * not-chosen label, and both map to null.
     */
    val serviceCenters = LinkedHashMap<String, Reference?>()
    val years = LinkedHashMap<String, Reference>()
    val months = LinkedHashMap<String, Reference>()
    /**
     * Office label (code, a space, then name) mapped to its item, with the header first and mapped
     * to null.
     */
    val opfuItems = LinkedHashMap<String, OpfuItem?>()

    /**
     * Replaced by ScheduleLoadObserver after each successful schedule request and emptied on
     * attach.
     */
    var schedules = ArrayList<ScheduleResponse>()

    /**
     * Raised by validateSpinner and never lowered in this class; the submit listener sets it to
     * false before validating.
     */
    var invalid = false

    /**
     * The office spinner under the name the receptions list preloads it by.
     */
    fun populateRegionalOffices(opfuSpinner: AppCompatSpinner?) = populateOpfu(opfuSpinner)

    override fun attach() {
        schedules = ArrayList()
    }

    /**
     * On the first call, the empty map, the YEARS2 dictionary name, the header text, the spinner
     * and the view are handed to ReferenceLoader. Once the map has entries, the spinner is rebuilt
     * from its keys without a request. A null spinner skips the rebuild.
     */
    fun populateYears(yearList: AppCompatSpinner?) {
        val developerSay = App.getContext().getString(R.string.appointment_year)

        if (years.isEmpty()) {
            ReferenceLoader.load(years, "YEARS2", developerSay, yearList, view)
        } else {
            val references = years
            val presenterView = view
            val list = ArrayList(references.keys)
            if (yearList != null) {
                // the view is either a fragment or an activity
                val activity = if (presenterView is Fragment) presenterView.activity else presenterView as AppCompatActivity
                AppUtils.helper.setupSpinner(activity, yearList, list)
            }
        }
    }

    /**
     * Uses the same cache-or-load flow as populateYears, with the THEMA dictionary and the
     * subjects map.
     */
    fun populateSubjects(subjectSpinner: AppCompatSpinner?) {
        val developerSay = App.getContext().getString(R.string.appointment_subject)

        if (subjects.isEmpty()) {
            ReferenceLoader.load(subjects, "THEMA", developerSay, subjectSpinner, view)
        } else {
            val references = this@AppointmentPresenter.subjects
            val presenterView = this@AppointmentPresenter.view
            val list = ArrayList(references.keys)
            if (subjectSpinner != null) {
                // the view is either a fragment or an activity
                val activity = if (presenterView is Fragment) presenterView.activity else presenterView as AppCompatActivity
                AppUtils.helper.setupSpinner(activity, subjectSpinner, list)
            }
        }
    }

    /**
     * Uses the same cache-or-load flow as populateYears, with the MONTHES dictionary and the
     * months map.
     */
    fun populateMonths(monthSpinner: AppCompatSpinner?) {
        val developerSay = App.getContext().getString(R.string.appointment_month)

        if (months.isEmpty()) {
            ReferenceLoader.load(months, "MONTHES", developerSay, monthSpinner, view)
        } else {
            val references = months
            val presenterView = view
            val list = ArrayList(references.keys)
            if (monthSpinner != null) {
                // the view is either a fragment or an activity
                val activity = if (presenterView is Fragment) presenterView.activity else presenterView as AppCompatActivity
                AppUtils.helper.setupSpinner(activity, monthSpinner, list)
            }
        }
    }


    /**
     * Fetches the office list only while opfuItems is empty. A failed or errored request stores
     * nothing, so the next call fetches again. A successful one stores at least the header even
     * when the body is null, so later calls reuse that cache.
     */
    fun populateOpfu(opfuSpinner: AppCompatSpinner?) {
        val header = App.getContext().getString(R.string.appointment_opfu)

        if (opfuItems.isEmpty()) {
            val callback = App.requireComponent().api().getOpfuList()
            callback.subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : DisposableSingleObserver<Any?>() {
                        override fun onSuccess(o: Any?) {
                            (o as Response<*>?)?.let { response ->
                                if (response.isSuccessful) {
                                    // The header goes in first so that it sits at spinner position
                                    // 0, which validateSpinner rejects as a selection.
                                    opfuItems.put(header, null)
                                    (response.body() as List<OpfuItem>?)?.forEach {
                                        // For example, code 12 and name Central give the key "12
                                        // Central". Two offices with the same code and name share
                                        // one key, and the later one wins.
                                        opfuItems.put("${it.code} ${it.name}", it)
                                    }
                                    val presenterView = view
                                    val list = ArrayList(opfuItems.keys)
                                    if (opfuSpinner != null) {
                                        // the view is either a fragment or an activity
                                        val activity = if (presenterView is Fragment) presenterView.activity else presenterView as AppCompatActivity
                                        AppUtils.helper.setupSpinner(activity, opfuSpinner, list)
                                    }
                                }
                            }
                        }

                        // The error is ignored and opfuItems stays empty.
                        override fun onError(e: Throwable) {
                        }
                    })
        } else {
            val presenterView = view
            val list = ArrayList(opfuItems.keys)
            if (opfuSpinner != null) {
                // the view is either a fragment or an activity
                val activity = if (presenterView is Fragment) presenterView.activity else presenterView as AppCompatActivity
                AppUtils.helper.setupSpinner(activity, opfuSpinner, list)
            }
        }
    }

    /**
     * Rebuilds the service center spinner for office opfuId from the EQ_TERMINALS dictionary,
     * keeping only unblocked entries whose code parses to that id. When some entries match, the
     * spinner is shown; when none match, both the spinner and textView are hidden.
     */
    fun loadServiceCenters(serviceCenterSpinner: AppCompatSpinner?, opfuId: Int?, textView: TextView?) {
        if(opfuId != serviceCenterId) {
            // Recorded before the response and reset when the load fails, so the same office can
            // be requested again.
            serviceCenterId = opfuId

            val header = App.getContext().getString(R.string.appointment_service_center)
            val notChosenVar =  App.getContext().getString(R.string.appointment_service_center_not_choosen)
            App.requireComponent().api().getDictionary("EQ_TERMINALS")
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : DisposableSingleObserver<Any?>() {
                        override fun onSuccess(o: Any?) {
                            val response = o as Response<*>?
                            if (response != null && response.isSuccessful && response.body() != null) {
                                // Cleared on each successful response so that centers of an
                                // earlier office do not remain. The header and not-chosen labels
                                // then take positions 0 and 1.
                                serviceCenters.clear()
                                serviceCenters[header] = null
                                serviceCenters[notChosenVar] = null
                                // For example, code "7" parses to 7 and is kept when opfuId is 7
                                // and isBlocked is false. An isBlocked of null is dropped because
                                // it is not equal to false.
                                val filtered = (response.body() as List<Reference>?)?.
                                        filter { it.isBlocked == false && it.code?.toInt() == opfuId }
                                if (filtered != null && filtered.isNotEmpty()) {
                                    filtered.forEach {
                                        if(it.isBlocked == false && it.code?.toInt() == opfuId) {
                                            // A null name becomes the empty-string key, and
                                            // entries with equal names overwrite one another.
                                            serviceCenters[it.name.orEmpty()] = it
                                        }
                                    }
                                    val presenterView = view
                                    val list = ArrayList(serviceCenters.keys)
                                    if (serviceCenterSpinner != null) {
                                        // the view is either a fragment or an activity
                                        val activity = if (presenterView is Fragment) presenterView.activity else presenterView as AppCompatActivity
                                        AppUtils.helper.setupSpinner(activity, serviceCenterSpinner, list)
                                    }
                                    serviceCenterSpinner?.visibility = View.VISIBLE
                                } else {
                                    // serviceCenterId stays at opfuId here, so asking again for
                                    // the same office makes no request.
                                    serviceCenterSpinner?.visibility = View.GONE
                                    textView?.visibility = View.GONE
                                }
                            } else {
                                // Reset only while no later call has recorded another office, so
                                // the id of a newer request is not discarded.
                                if (serviceCenterId == opfuId) serviceCenterId = -1
                                view?.let { presenterView ->
                                    presenterView.showMessage(App.getContext().getString(R.string.reference_load_error))
                                }
                            }
                        }

                        override fun onError(e: Throwable) {
                            if (serviceCenterId == opfuId) serviceCenterId = -1
                            view?.let { presenterView ->
                                presenterView.showMessage(App.getContext().getString(R.string.reference_load_error))
                            }
                        }
                    })
        }
    }

    /**
     * Marks the form invalid for a null spinner. It also marks it invalid for a null or empty map,
     * or for a selection below position 1 (the header); in these cases the spinner's first child
     * view is turned soft red as well. A valid spinner leaves the flag as it was.
     */
    fun validateSpinner(spinner: AppCompatSpinner?, map: LinkedHashMap<String, *>?) {
        if (spinner == null) {
            invalid = true
        } else if (map == null || map.isEmpty() || spinner.selectedItemPosition < 1) {
            (spinner.getChildAt(0) as TextView?)?.setTextColor(ContextCompat.getColor(App.getContext(), R.color.soft_red))
            invalid = true
        }
    }
}
