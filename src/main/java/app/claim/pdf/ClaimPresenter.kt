/*
 * Loads and caches the lookup lists a claim form needs and feeds them to the attached view. These
 * are dictionary references for the VD_VPP document type, the bank, OPFU and sex lists for
 * spinners, a chosen bank's branches, and the QuaviNix record. The spinner lists live in
 * insertion-ordered maps keyed by the text a spinner shows, so a spinner position maps back to its
 * entry in key order. Network calls run on the io scheduler and report on the main thread, either
 * releasing the view, filling the branch spinner or showing a load error. attach clears every
 * cache, so the next fill or load call fetches afresh.
 */
package app.claim.pdf

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatSpinner
import androidx.fragment.app.Fragment
import app.vpp.response.BankDirectory
import app.vpp.response.GetVppResponse
import app.claim.ui.ReferenceLoader
import app.claim.state.AppUtils
import app.claim.ui2.Presenter
import app.claim.ui2.ViewContract
import common.ui.extensions.showMessage
import java.io.File
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.observers.DisposableSingleObserver
import io.reactivex.schedulers.Schedulers
import retrofit2.Response
import ua.gov.lanrodex.App
import ua.gov.lanrodex.R
import ua.gov.lanrodex.models.claim.BankBranch
import ua.gov.lanrodex.models.claim.Reference

class ClaimPresenter : Presenter<ViewContract>() {

    /**
     * Holds the quaviNixAppealEntity from the last successful getVppData response. It is null
     * until then, after attach, or when that response had no body.
     */
    var quaviNixInfo: BankDirectory? = null
    /**
     * Serves both as the dictionary name passed to getDictionary and as the folder under filesDir
     * where createImageFile puts pictures.
     */
    val docTypeFolder = "VD_VPP"
    /**
     * Filled by loadReferences, keyed by display name. A non-empty map counts as already loaded.
     * Entries with equal names overwrite each other, and the map keeps the first one's position.
     */
    val referencesByName = linkedMapOf<String, Reference>()
    /**
     * Names of references whose isRequiredFile is true, in sorted order; each is also a key in
     * referencesByName.
     */
    val requiredFileNames = arrayListOf<String>()
    val opfuReferences = linkedMapOf<String, Reference>()
    val sexReferences = linkedMapOf<String, Reference>()
    /**
     * JvmField exposes the map to Java as a plain field; getBankReferences returns the same
     * instance.
     */
    @JvmField
    val bankReferences = linkedMapOf<String, Reference>()
    /**
     * Keys are branchKey texts. The header text comes first and maps to null, so the spinner's
     * first row stands for no branch.
     */
    val branchesByKey = linkedMapOf<String, BankBranch?>()
    /**
     * The bank whose branches branchesByKey holds; loadBranches compares against it to decide
     * whether to fetch again.
     */
    var selectedBankId: String? = ""

    /**
     * On the first call, ReferenceLoader.load fills bankReferences from the MIL_BANK dictionary
     * with the banks header. Later calls reuse the cached keys, in insertion order, as spinner
     * items. For those later calls the view must be a Fragment or an AppCompatActivity.
     */
    fun fillBankSpinner(spinner: AppCompatSpinner?) {
        val bankHead = App.getContext().getString(R.string.banks_header)
        if (bankReferences.isEmpty()) {
            ReferenceLoader.load(bankReferences, "MIL_BANK", bankHead, spinner, view)
        } else {
            val currentView = view
            val bankNames = ArrayList(bankReferences.keys)
            if (spinner != null) {
                val activity = if (currentView is Fragment) currentView.activity else currentView as AppCompatActivity
                AppUtils.helper.setupSpinner(activity, spinner, bankNames)
            }
        }
    }

    fun getBranches(): LinkedHashMap<String, BankBranch?> {
        return branchesByKey
    }

    fun getBankReferences(): LinkedHashMap<String, Reference> {
        return bankReferences
    }

    /**
     * When references are already cached, this only calls release on the view, so the caller
     * reacts the same way either way. On a failed or bodiless response it shows a load error, and
     * release is not called.
     */
    fun loadReferences() {
        if (referencesByName.isNotEmpty()) {
            view?.release()
        } else {
            App.dagger.createStorage().getDictionary(docTypeFolder)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : DisposableSingleObserver<Response<List<Reference>>>() {

                        override fun onSuccess(response: Response<List<Reference>>) {
                            if (response.isSuccessful && response.body() != null) {
                                // Both collections are cleared before refilling, so a repeated
                                // success cannot leave stale entries.
                                referencesByName.clear()
                                requiredFileNames.clear()
                                var references = response.body()?.toMutableList()
                                // sortWith on a MutableList is stable, so required references move
                                // after the others while each group keeps the server's order.
                                references?.sortWith(RequiredFileComparator())
                                references?.forEach {
                                    // Only entries whose isBlocked is exactly false pass, so a
                                    // null flag drops an entry too; the three listed ids are left
                                    // out entirely.
                                    if (it.isBlocked == false && it.id != "zav_vyg_epp" && it.id != "statement_pens" && it.id != "zayava") {
                                        if (it.isRequiredFile()) {
                                            // The plain name, the same text a chosen file keeps
                                            // as its type.
                                            val title = it.name ?: ""
                                            requiredFileNames.add(title)
                                            referencesByName.put(title, it)
                                        } else referencesByName.put(it.name ?: "", it)
                                    }
                                }
                                view?.release()
                            } else
                                view?.let { showMessage(it, App.getContext().getString(R.string.reference_load_error)) }
                        }

                        override fun onError(e: Throwable) {
                            view?.let { showMessage(it, App.getContext().getString(R.string.reference_load_error)) }
                        }
                    })
        }
    }

    /**
     * Fetches the claim data on io and stores its entity on the main thread. A successful response
     * with no body still sets quaviNixInfo to null and releases the view.
     */
    fun loadQuaviNixInfo() {
        App.dagger.createStorage().getVppData()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : DisposableSingleObserver<Response<GetVppResponse>>() {

                    override fun onSuccess(response: Response<GetVppResponse>) {
                        if (response.isSuccessful) {
                            val data = response.body()
                            quaviNixInfo = data?.quaviNixAppealEntity
                            view?.release()
                        } else
                            view?.let { showMessage(it, App.getContext().getString(R.string.reference_load_error)) }
                    }

                    override fun onError(e: Throwable) {
                        view?.let { showMessage(it, App.getContext().getString(R.string.reference_load_error)) }
                    }
                })
    }

    /**
     * Same caching pattern as fillBankSpinner, using the OPFU5 dictionary and the OPFU header.
     */
    fun fillOpfuSpinner(spinner: AppCompatSpinner?) {
        val opfuHead = App.getContext().getString(R.string.opfu_header)
        if (opfuReferences.isEmpty()) {
            ReferenceLoader.load(opfuReferences, "OPFU5", opfuHead, spinner, view)
        } else {
            val currentView = view
            val opfuCodes = ArrayList(opfuReferences.keys)
            if (spinner != null) {
                val activity = if (currentView is Fragment) currentView.activity else currentView as AppCompatActivity
                AppUtils.helper.setupSpinner(activity, spinner, opfuCodes)
            }
        }
    }

    /**
     * Same pattern again with the SEXFM dictionary, with the sex label passed as the header.
     */
    fun fillSexSpinner(spinner: AppCompatSpinner?) {
        val head = App.getContext().getString(R.string.sex)
        if (sexReferences.isEmpty()) {
            ReferenceLoader.load(sexReferences, "SEXFM", head, spinner, view)
        } else {
            val currentView = view
            val opfuCodes = ArrayList(sexReferences.keys)
            if (spinner != null) {
                val activity = if (currentView is Fragment) currentView.activity else currentView as AppCompatActivity
                AppUtils.helper.setupSpinner(activity, spinner, opfuCodes)
            }
        }
    }

    /**
     * Example: docTypeId "passport" and subFolder "/front" give
     * filesDir/VD_VPP/front/passport_<millis>.jpg. subFolder is joined without a separator, so it
     * must start with one. mkdir creates only the last folder, and no file is written here; only
     * the File object is returned.
     */
    fun createImageFile(docTypeId: String, subFolder: String?): File {
        val path = App.getContext().filesDir.toString() + File.separator + docTypeFolder + subFolder
        val dir = File(path)
        if (!dir.exists()) dir.mkdir()
        val imageFileName = docTypeId + "_" + System.currentTimeMillis() + ".jpg"
        return File(path, imageFileName)
    }

    fun loadBranches(spinner: AppCompatSpinner?, bankId: String?) {
        val bankHead = App.getContext().getString(R.string.epp_bank_branch_header)
        // && binds tighter than ||, so a fetch happens when a non-null bankId differs from
        // selectedBankId, or whenever the cache is empty. Example: with selectedBankId "12" and a
        // filled map, bankId "12" or null reuses the cache, while "15" fetches.
        if (bankId != null && selectedBankId != bankId || branchesByKey.isEmpty()) {
            selectedBankId = bankId
            // Cleared at once so that a call arriving before the response also sees an empty map
            // and fetches.
            branchesByKey.clear()
            App.dagger.createStorage().getBankBranches(bankId ?: "")
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : DisposableSingleObserver<Response<List<BankBranch>>>() {

                        override fun onSuccess(response: Response<List<BankBranch>>) {
                            if (response.isSuccessful && response.body() != null) {
                                // Cleared again in case another response already filled the map in
                                // the meantime.
                                branchesByKey.clear()
                                // Inserted first, so the LinkedHashMap keeps the header at
                                // position 0 ahead of every branch.
                                branchesByKey.put(bankHead, null)
                                val branches = response.body()
                                if (branches != null && branches.isNotEmpty()) {
                                    for (branch in branches) {
                                        val key = branchKey(branch)
                                        // Branches with identical name and address share a key, so
                                        // the later one replaces the earlier value.
                                        branchesByKey.put(key, branch)
                                    }
                                }
                                showBranches(branchesByKey, spinner)
                            }
                        }

                        override fun onError(e: Throwable) {
                            view?.let { showMessage(it, App.getContext().getString(R.string.reference_load_error)) }
                        }
                    })
        } else {
            showBranches(branchesByKey, spinner)
        }
    }

    // Spinner key: branch name and address, each on its own line when present.
    fun branchKey(branch: BankBranch?): String {
        val sb = StringBuilder()
        sb.apply {
            val name = branch?.vppfilianame
            val address = branch?.vppfiliaadr
            // Example: name "Central" and address "Main St 1" give "Central\nMain St 1\n"; if both
            // are null the key is an empty string.
            if (name != null) {
                append(name)
                append("\n")
            }
            if (address != null) {
                append(address)
                append("\n")
            }
        }
        return sb.toString()
    }

    /**
     * Uses the map's keys in insertion order as items, and shows nothing while no view is
     * attached. Unlike the fill methods, it treats the view only as a Fragment.
     */
    fun showBranches(branchesMap: LinkedHashMap<String, BankBranch?>, spinner: AppCompatSpinner?) {
        val addresses = ArrayList(branchesMap.keys)
        if (view != null) {
            val activity = (view as Fragment).activity
            AppUtils.helper.setupSpinner(activity, spinner, addresses)
        }
    }

    /**
     * Resets every cache and the selected bank, so each later fill or load call fetches from the
     * server again.
     */
    override fun attach() {
        quaviNixInfo = null
        referencesByName.clear()
        requiredFileNames.clear()
        opfuReferences.clear()
        sexReferences.clear()
        bankReferences.clear()
        branchesByKey.clear()
        selectedBankId = null
    }
}
