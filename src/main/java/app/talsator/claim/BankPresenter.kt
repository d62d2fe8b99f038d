/*
 * Keeps per-instance caches of the military bank, payment type and pensioner card lists, and of
 * bank branches, and fills the view's spinners from them. Each list method hands an empty map to
 * ReferenceLoader, or rebuilds the spinner from the cached keys when the map already has entries.
 * Branches are fetched from storage through RxJava on the io scheduler, with results delivered on
 * the main thread. The fetch uses the code that the shared bankCodes table gives for a bank name,
 * and selectedBankCode remembers which code the cached branches belong to. attach() empties every
 * cache, so each load after it fetches again.
 */
package app.talsator.claim

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatSpinner
import androidx.fragment.app.Fragment
import app.claim.core.state.AppUtils
import app.claim.ui2.Presenter
import app.claim.ui2.ViewContract
import app.claim.ui.ReferenceLoader
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.observers.DisposableSingleObserver
import io.reactivex.schedulers.Schedulers
import retrofit2.Response
import ua.gov.lanrodex.App
import ua.gov.lanrodex.R
import ua.gov.lanrodex.models.claim.BankBranch
import ua.gov.lanrodex.models.claim.Reference

class BankPresenter : Presenter<ViewContract>() {
    /**
     * Fills the shared companion map every time an instance is built. The same 27 keys are put
     * each time, so creating more presenters does not grow the map.
     */
    init {
        bankCodes.put("00000000", "1001")
        bankCodes.put("0500000000", "2001")
        bankCodes.put("0700000000", "3001")
        bankCodes.put("1200000000", "4001")
        bankCodes.put("1400000000", "5001")
        bankCodes.put("1800000000", "6001")
        bankCodes.put("2100000000", "7001")
        bankCodes.put("2300000000", "8001")
        bankCodes.put("2600000000", "9001")
        bankCodes.put("3200000000", "10001")
        bankCodes.put("3500000000", "11001")
        bankCodes.put("4400000000", "12001")
        bankCodes.put("4600000000", "13001")
        bankCodes.put("4800000000", "14001")
        bankCodes.put("5100000000", "15001")
        bankCodes.put("5300000000", "16001")
        bankCodes.put("5600000000", "17001")
        bankCodes.put("5900000000", "18001")
        bankCodes.put("6100000000", "19001")
        bankCodes.put("6300000000", "20001")
        bankCodes.put("6500000000", "21001")
        bankCodes.put("6800000000", "22001")
        bankCodes.put("7100000000", "23001")
        bankCodes.put("7300000000", "24001")
        bankCodes.put("7400000000", "25001")
        bankCodes.put("8000000000", "26002")
        bankCodes.put("8500000000", "27002")
    }

    /**
     * Maps spinner text to the entry behind it. LinkedHashMap keeps insertion order, so spinner
     * rows appear in the order the entries were put in.
     */
    val militaryBankItems = LinkedHashMap<String, Reference?>()
    val pensionerCardItems = LinkedHashMap<String, Reference?>()
    /**
     * Keyed by the name and address text built in loadBankBranches. After a successful load, a
     * title row mapped to null comes first.
     */
    val bankBranches = LinkedHashMap<String, BankBranch?>()
    /**
     * Compared with the code looked up for a bank name to decide whether the cached branches
     * belong to another bank.
     */
    var selectedBankCode: String? = ""
    val paymentTypeItems = LinkedHashMap<String, Reference?>()

    /**
     * Clears all four caches, so each load method requests again on its next call instead of
     * reusing entries from an earlier attachment.
     */
    override fun attach() {
        pensionerCardItems.clear()
        militaryBankItems.clear()
        bankBranches.clear()
        paymentTypeItems.clear()
    }

    /**
     * The first call after attach() passes the empty map to ReferenceLoader with the MIL_BANK key.
     * Later calls rebuild the spinner from the cached keys and send no request.
     */
    fun loadMilitaryBanks(spinner: AppCompatSpinner?) {
        val context = App.getContext()
        val title = context.getString(R.string.epp_bank_header)

        if (militaryBankItems.isEmpty()) {
            ReferenceLoader.load(militaryBankItems, "MIL_BANK", title, spinner, view)
        } else {
            val values: ArrayList<String> = ArrayList<String>(militaryBankItems.keys)

            if (spinner != null) {
                val v = view
                // A Fragment view supplies its host activity; any other view is cast to
                // AppCompatActivity directly.
                val activity = if (v is Fragment) v.activity else v as AppCompatActivity
                AppUtils.helper.setupSpinner(activity, spinner, values)
            }
        }
    }

    /**
     * Same cache-or-load flow as loadMilitaryBanks, with the PAYMENT_TP key and its own map.
     */
    fun loadPaymentTypes(spinner: AppCompatSpinner?) {
        val context = App.getContext()
        val title = context.getString(R.string.payment_type_header)

        if (paymentTypeItems.isEmpty()) {
            ReferenceLoader.load(paymentTypeItems, "PAYMENT_TP", title, spinner, view)
        } else {
            val values: ArrayList<String> = ArrayList<String>(paymentTypeItems.keys)

            if (spinner != null) {
                val v = view
                val activity = if (v is Fragment) v.activity else v as AppCompatActivity
                AppUtils.helper.setupSpinner(activity, spinner, values)
            }
        }
    }

    /**
     * Same cache-or-load flow, with the PP_WANTED key and pensionerCardItems.
     */
    fun loadPensionerCards(spinner: AppCompatSpinner?) {
        val context = App.getContext()
        val title = context.getString(R.string.pensioneer_card_header)

        if (pensionerCardItems.isEmpty()) {
            ReferenceLoader.load(pensionerCardItems, "PP_WANTED", title, spinner, view)
        } else {
            val values: ArrayList<String> = ArrayList<String>(pensionerCardItems.keys)

            if (spinner != null) {
                val v = view
                val activity = if (v is Fragment) v.activity else v as AppCompatActivity
                AppUtils.helper.setupSpinner(activity, spinner, values)
            }
        }
    }

    /**
     * Requests branches only when the cache is empty or the looked-up code differs from
     * selectedBankCode. Two calls for the same bank reuse the cache, while switching to another
     * bank with a known code requests again. A name missing from bankCodes gives a null code,
     * which forces a request only when the cache is empty.
     */
    fun loadBankBranches(spinner: AppCompatSpinner?, bankName: String?) {
        val code = bankCodes[bankName]
        var needToRequest = false

        if (code != null) {
            if (selectedBankCode != code) {
                needToRequest = true
            }
        }

        if (bankBranches.isEmpty()) {
            needToRequest = true
        }

        if (needToRequest) {
            val context = App.getContext()
            val title = context.getString(R.string.epp_bank_branch_header)

            // Set before the response arrives; the previous bank's branches are dropped, so after
            // a failed load the same bank is requested again.
            selectedBankCode = code
            bankBranches.clear()

            val component = App.requireComponent()

            // A bank without a known code requests the empty region id.
            component.createStorage().getBankBranches(code ?: "")
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : DisposableSingleObserver<Response<List<BankBranch>>>() {
                        override fun onSuccess(response: Response<List<BankBranch>>) {
                            // An unsuccessful response or a missing body leaves the cache empty
                            // and the spinner unchanged.
                            if (response.isSuccessful && response.body() != null) {
                                bankBranches.clear()
                                // The title goes in first, with no branch behind it, so it becomes
                                // the spinner's first row.
                                bankBranches.put(title, null)

                                val branches: List<BankBranch>? = response.body()

                                if (branches != null && !branches.isEmpty()) {
                                    for (branch in branches) {
                                        val bankName = branch.vppfilianame
                                        val bankAdr = branch.vppfiliaadr
                                        // The key is each non-null part followed by a newline:
                                        // name "Main" and address "Street 1" give "Main", newline,
                                        // "Street 1", newline. Branches with identical text share
                                        // one key, and the later branch replaces the earlier one
                                        // in place.
                                        val displayedName = StringBuilder()

                                        if (bankName != null) {
                                            displayedName.append(bankName)
                                            displayedName.append("\n")
                                        }

                                        if (bankAdr != null) {
                                            displayedName.append(bankAdr)
                                            displayedName.append("\n")
                                        }

                                        bankBranches.put(displayedName.toString(), branch)
                                    }
                                }

                                fillBranchSpinner(bankBranches, spinner)
                            }
                        }

                        // Only shows a load error if a view is still attached; the spinner is not
                        // filled.
                        override fun onError(err: Throwable) {
                            view?.let { 
                                it.showMessage(App.getAppContext().getString(R.string.reference_load_error))
                            }
                        }
                    })
        } else {
            fillBranchSpinner(bankBranches, spinner)
        }
    }

    /**
     * Copies the map's keys into the spinner in insertion order. Does nothing while no view is
     * attached, and expects the view to be a Fragment.
     */
    fun fillBranchSpinner(
        values: LinkedHashMap<String, BankBranch?>,
        spinner: AppCompatSpinner?,
    ) {
        val names = ArrayList<String?>(values.keys)

        if (view != null) {
            AppUtils.helper.setupSpinner((view as Fragment).activity, spinner, names)
        }
    }

    companion object {
        /**
         * Shared by all presenter instances, filled by the init block and looked up by bank name
         * in loadBankBranches.
         */
        val bankCodes: HashMap<String?, String?> = HashMap<String?, String?>()
    }
}
