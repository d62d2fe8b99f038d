/*
 * Fills the claim form's pension-type, pensioner, pension-fund branch, bank and bank-branch
 * spinners from server dictionaries, caching each list in a LinkedHashMap keyed by display text.
 * Insertion order becomes spinner position, and a title entry with a null value always goes in
 * first so it sits at position 0. Type and bank-branch lists are fetched here on the io scheduler
 * and handled on the main thread, while the other three are handed to ReferenceLoader when their
 * cache is empty. loadTypes records lastType, lastStatus and enabled, and later the applySelection
 * method reads those with selectedId to enable the spinner and preselect an entry. attach clears
 * every cache and marker, so the next fill requests again.
 */
package app.claim.files

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatSpinner
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import app.claim.ui.ReferenceLoader
import app.claim.state.AppUtils
import app.logging.AppLogger
import app.claim.ui2.Presenter
import app.claim.ui2.ViewContract
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.observers.DisposableSingleObserver
import io.reactivex.schedulers.Schedulers
import retrofit2.Response
import common.ui.extensions.CollectionUtils
import ua.gov.lanrodex.App
import ua.gov.lanrodex.R
import ua.gov.lanrodex.models.claim.BankBranch
import ua.gov.lanrodex.models.claim.Reference

class PensionSpinnerPresenter : Presenter<ViewContract>() {

    /**
     * Keys are the texts shown in the spinner and values the matching records, so a spinner
     * position maps back to a record by walking the map in order.
     */
    val pfuBranches = LinkedHashMap<String, Reference?>()
    val typeReferences = LinkedHashMap<String, Reference?>()
    val pensioneerReferences = LinkedHashMap<String, Reference?>()
    val bankReferences = LinkedHashMap<String, Reference?>()
    val bankBranches = LinkedHashMap<String, BankBranch?>()

    /**
     * lastType and lastStatus are the cache key for typeReferences, and lastBankId is the one for
     * bankBranches.
     */
    var lastType: String = ""
    var lastStatus: String = ""
    var lastBankId: String? = ""
    /**
     * Set by loadTypes from the claim type and read by applySelection when it enables or disables
     * the type spinner.
     */
    var enabled: Boolean = true
    var selectedId: String? = ""

    fun loadTypes(
        spinner: AppCompatSpinner?,
        type: String?,
        status: String?
    ) {
        // A reload happens when the type or status changed, or when the cache is empty, which
        // includes the case where the last load failed.
        if (lastType != type || typeReferences.isEmpty() || lastStatus != status) {
            lastType = type ?: ""
            lastStatus = status ?: ""
            // The previous type's entries go now, so after a failed load the same type is
            // requested again.
            typeReferences.clear()
            // INVITE, and RECALC with status RECALC, give an editable spinner; every other case
            // locks it and picks the header from ClaimFormBase.isSpecialCode().
            val title: String = when {
                type == "INVITE" -> {
                    enabled = true
                    App.getContext().getString(R.string.pension_type_appointment_header)
                }

                type == "RECALC" && status == "RECALC" -> {
                    enabled = true
                    App.getContext().getString(R.string.pension_type_recalculation_header)
                }

                ClaimFormBase.isSpecialCode() -> {
                    enabled = false
                    App.getContext().getString(R.string.pension_type_operation_header)
                }

                !ClaimFormBase.isSpecialCode() -> {
                    enabled = false
                    App.getContext().getString(R.string.pension_type_recalculation_header)
                }

                else -> ""
            }
            // The PENSTP dictionary is fetched for every type, and the filtering by type happens
            // in onSuccess.
            App.requireComponent()
                .api()
                .getDictionary("PENSTP")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : DisposableSingleObserver<Response<List<Reference>>>() {
                    override fun onSuccess(response: Response<List<Reference>>) {
                        // On failure the map stays empty from the earlier clear, so the next call
                        // goes down the reload branch.
                        if (response == null || !response.isSuccessful || response.body() == null) {
                            view?.showMessage(App.getContext().getString(R.string.reference_load_error))
                            return
                        }
                        // The title goes in first with a null value, so it always sits at spinner
                        // position 0.
                        typeReferences.clear()
                        typeReferences[title] = null
                        val references = response.body()
                        if (references != null && references.isNotEmpty()) {
                            for (ref in references) {
                                if (type == "INVITE") {
                                    // Appointment claims only offer the types with ids 1 to 4
                                    if (ref.code == type
                                        && ref.isBlocked == false
                                        && (ref.id == "1" || ref.id == "2" || ref.id == "3" || ref.id == "4")
                                    ) {
                                        // Two references with the same formatted name share one
                                        // key, so the later one replaces the earlier value while
                                        // keeping the earlier spinner position.
                                        val key = CollectionUtils.formatName(ref.name)
                                        typeReferences[key] = ref
                                    }
                                } else {
                                    if (ref.code == type && ref.isBlocked == false) {
                                        val key = CollectionUtils.formatName(ref.name)
                                        typeReferences[key] = ref
                                    }
                                }
                            }
                        }
                        // For INVITE and RECALC nothing is preselected, so applySelection only
                        // sets the enabled state. Otherwise the server's choice is fetched first,
                        // and its callback runs after fillReferenceSpinner has built the adapter
                        // below.
                        if (status == "RECALC" || status == "INVITE") {
                            applySelection(spinner)
                        } else {
                            requestPensioneers(spinner)
                        }
                        fillReferenceSpinner(typeReferences, spinner)
                    }

                    override fun onError(t: Throwable) {
                        view?.showMessage(App.getContext().getString(R.string.reference_load_error))
                    }
                })
        } else {
            // Cached path: rebuild the spinner from the kept keys and reapply the enabled state
            // and the last selectedId without a request.
            fillReferenceSpinner(typeReferences, spinner)
            applySelection(spinner)
        }
    }

    /**
     * The current view must be a Fragment or an AppCompatActivity, otherwise the cast in the
     * cached branch fails.
     */
    fun fillPensioneers(spinner: AppCompatSpinner?) {
        val title = App.getContext().getString(R.string.pensioneer_card_header)
        if (pensioneerReferences.isEmpty()) {
            ReferenceLoader.load(pensioneerReferences, "PP_WANTED", title, spinner, view)
        } else {
            val currentView = view
            val list = ArrayList(pensioneerReferences.keys)
            if (spinner != null) {
                val activity: FragmentActivity? =
                    if (currentView is Fragment) currentView.activity else currentView as AppCompatActivity
                AppUtils.setupSpinner(activity, spinner, list)
            }
        }
    }

    fun fillPfuBranches(spinner: AppCompatSpinner?) {
        val title = App.getContext().getString(R.string.pfu_branch_header)
        if (pfuBranches.isEmpty()) {
            ReferenceLoader.load(pfuBranches, "OPFU5", title, spinner, view)
        } else {
            val currentView = view
            val list = ArrayList(pfuBranches.keys)
            if (spinner != null) {
                val activity: FragmentActivity? =
                    if (currentView is Fragment) currentView.activity else currentView as AppCompatActivity
                AppUtils.setupSpinner(activity, spinner, list)
            }
        }
    }

    /**
     * Asks the server for the pension types of lastStatus and keeps the first item's id as
     * selectedId.
     */
    fun requestPensioneers(spinner: AppCompatSpinner?) {
        App.requireComponent()
            .api()
            .getPensTypes(lastStatus)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : DisposableSingleObserver<Response<List<Reference>>>() {
                override fun onSuccess(response: Response<List<Reference>>) {
                    AppLogger.logValues(this, "Success")
                    response?.body()?.let {
                        if (it.isNotEmpty()) {
                            // An empty body leaves the previous selectedId in place, and an error
                            // only logs, so no selection is applied then.
                            this@PensionSpinnerPresenter.selectedId = it[0]?.id
                        }
                    }
                    applySelection(spinner)
                }

                override fun onError(t: Throwable) {
                    AppLogger.logValues(this, "Error")
                }
            })
    }

    /**
     * Enables or disables the spinner, then moves it to the entry whose id equals selectedId. With
     * typeReferences {title: null, "A": id 5, "B": id 7} and selectedId "7", the loop reaches
     * position 2 and selects it.
     */
    fun applySelection(spinner: AppCompatSpinner?) {
        spinner?.isEnabled = enabled
        // Only statuses other than INVITE and RECALC preselect the type sent by the server
        if (lastStatus != "INVITE"
            && lastStatus != "RECALC"
            && spinner != null
        ) {
            var position = 0
            // Positions past the adapter's count are skipped, so a map that is larger than the
            // adapter shown cannot select beyond its end.
            val count = spinner.adapter?.count ?: 0
            for ((_, value) in typeReferences) {
                // The title's null value maps to "-1", so the title matches only when selectedId
                // is "-1".
                val id = value?.id ?: "-1"
                if (id == this.selectedId && position < count) {
                    spinner.setSelection(position)
                    // When the spinner is locked, the matched entry also dims it to half opacity.
                    if (!enabled) {
                        spinner.alpha = if (enabled) 1f else 0.5f
                    }
                }
                position++
            }
        }
    }

    /**
     * Does nothing while no view is attached. An attached view must be a Fragment, or the cast
     * fails.
     */
    fun fillReferenceSpinner(
        list: LinkedHashMap<String, Reference?>,
        spinner: AppCompatSpinner?
    ) {
        val keys = ArrayList(list.keys)
        val currentView = view
        if (currentView != null) {
            AppUtils.setupSpinner((currentView as Fragment).activity, spinner, keys)
        }
    }

    fun fillBankSpinner(spinner: AppCompatSpinner?) {
        val title = App.getContext().getString(R.string.epp_bank_header)
        if (bankReferences.isEmpty()) {
            ReferenceLoader.load(bankReferences, "MIL_BANK", title, spinner, view)
        } else {
            val currentView = view
            val list = ArrayList(bankReferences.keys)
            if (spinner != null) {
                val activity: FragmentActivity? =
                    if (currentView is Fragment) currentView.activity else currentView as AppCompatActivity
                AppUtils.setupSpinner(activity, spinner, list)
            }
        }
    }

    /**
     * Because && binds tighter than ||, this reads (bankId set and changed) or cache empty. A null
     * bankId therefore reuses a filled cache, and with an empty cache it requests branches for "".
     */
    fun loadBankBranches(spinner: AppCompatSpinner?, bankId: String?) {
        val header = App.getContext().getString(R.string.epp_bank_branch_header)
        if (bankId != null && lastBankId != bankId || bankBranches.isEmpty()) {
            lastBankId = bankId
            // The previous bank's branches go now, so after a failed load the same bank is
            // requested again.
            bankBranches.clear()
            App.requireComponent().createStorage()
                .getBankBranches(bankId ?: "")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : DisposableSingleObserver<Response<List<BankBranch>>>() {
                    override fun onSuccess(response: Response<List<BankBranch>>) {
                        if (response == null || !response.isSuccessful || response.body() == null) {
                            // Unlike the other loaders, a failed response returns silently.
                            return
                        }
                        // Cleared again because a second request for the same bank may have
                        // finished first.
                        bankBranches.clear()
                        bankBranches[header] = null
                        val list = response.body()
                        if (list != null && list.isNotEmpty()) {
                            for (item in list) {
                                val branchName = item.vppfilianame
                                val branchAddress = item.vppfiliaadr
                                // The key is the branch name and address, each followed by a
                                // newline, so the spinner shows them on separate lines. A branch
                                // with neither gives an empty key, and identical keys overwrite
                                // one another.
                                val key = StringBuilder()
                                if (branchName != null) {
                                    key.append(branchName)
                                    key.append("\n")
                                }
                                if (branchAddress != null) {
                                    key.append(branchAddress)
                                    key.append("\n")
                                }
                                bankBranches[key.toString()] = item
                            }
                        }
                        fillBranchSpinner(bankBranches, spinner)
                    }

                    override fun onError(t: Throwable) {
                        view?.showMessage(App.getContext().getString(R.string.reference_load_error))
                    }
                })
        } else {
            fillBranchSpinner(bankBranches, spinner)
        }

    }

    /**
     * Same as fillReferenceSpinner for branch maps: nothing happens without a view, and an
     * attached view must be a Fragment.
     */
    fun fillBranchSpinner(
        list: LinkedHashMap<String, BankBranch?>,
        spinner: AppCompatSpinner?
    ) {
        val keys = ArrayList(list.keys)
        val currentView = view
        if (currentView != null) {
            AppUtils.setupSpinner((currentView as Fragment).activity, spinner, keys)
        }
    }

    /**
     * Resets every cache and marker, so each later fill or load call goes back to the server and
     * the type spinner starts out enabled.
     */
    override fun attach() {
        pfuBranches.clear()
        typeReferences.clear()
        pensioneerReferences.clear()
        bankReferences.clear()
        bankBranches.clear()
        lastType = ""
        lastStatus = ""
        lastBankId = ""
        enabled = true
        selectedId = ""
    }
}
