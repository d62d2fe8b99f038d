/*
 * Reads and writes the payment part of the auto-pension model through three spinners and an
 * account field. inject gets a BankPresenter and registers the fragment as its view. setupViews
 * asks the presenter to fill the spinners and sets the listeners and an IBAN watcher. loadModel
 * selects the stored entries, and saveFormData maps the selected labels back to ids and branch
 * data. Continue saves, then validates, and moves to step four only when no error is recorded.
 */
package ua.gov.lanrodex.talsator

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatSpinner
import androidx.core.content.ContextCompat
import androidx.navigation.Navigation
import app.talsator.claim.BankPresenter
import app.talsator.claim.ClaimFormFragment
import app.claim.state.ValidationPatterns
import com.google.android.material.textfield.TextInputLayout
import common.ui.extensions.CollectionUtils
import p.a.a.w.validation.PatternWatcher
import ua.gov.lanrodex.App
import ua.gov.lanrodex.MainActivity
import ua.gov.lanrodex.R

/**
 * Step three and a half of the auto-pension claim: how the pension is paid. The payment type and
 * the bank come from the BankPresenter lists preloaded by the intro screen; the branches are those
 * of the home region chosen in the address step (MilBankFilia). The account is optional and, when
 * given, must be an IBAN.
 */
class TalsaTorStepThreeHalfFragment : ClaimFormFragment() {

    /**
     * Set in inject. Its maps are keyed by the display text of the spinner rows, and saveFormData
     * and loadModel look entries up by that text.
     */
    var bankPresenter: BankPresenter? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.auto_pens_step_three_half_fragment, container, false)

    override fun inject() {
        bankPresenter = App.dagger.codecProvider.get()
        // The fragment is registered as the presenter's view before super.inject runs.
        bankPresenter?.view = this
        super.inject()
    }

    override fun setupViews() {
        val v = view ?: return
        v.findViewById<View>(R.id.footer_buttons)?.findViewById<Button>(R.id.btn_continue)
            ?.setOnClickListener { proceedToNextStep() }

        // The spinners are filled here. loadModel can only select rows that their adapters already
        // hold.
        bankPresenter?.loadPaymentTypes(v.findViewById(R.id.spinner_payment_type))
        bankPresenter?.loadMilitaryBanks(v.findViewById(R.id.spinner_bank))
        // Branches are listed for the home region's KOATUU code.
        bankPresenter?.loadBankBranches(v.findViewById(R.id.spinner_bank_branch),
            getTalsaTorModel()?.vSTPIADHKTRG)

        // The chosen item is painted in the normal colour again after a validation error.
        val recolour = object : AdapterView.OnItemSelectedListener {
            // Called on every selection, including the first, so each chosen row is painted in the
            // normal colour.
            override fun onItemSelected(adapterView: AdapterView<*>?, selectedView: View?, which: Int, l: Long) {
                (selectedView as TextView?)?.setTextColor(
                    ContextCompat.getColor(activity as MainActivity, R.color.spinner_text_color))
            }

            override fun onNothingSelected(adapterView: AdapterView<*>?) {}
        }
        v.findViewById<AppCompatSpinner>(R.id.spinner_payment_type)?.onItemSelectedListener = recolour
        v.findViewById<AppCompatSpinner>(R.id.spinner_bank)?.onItemSelectedListener = recolour
        v.findViewById<AppCompatSpinner>(R.id.spinner_bank_branch)?.onItemSelectedListener = recolour

        val account = v.findViewById<AppCompatEditText>(R.id.et_bank_account)
        // Checks the account against the IBAN pattern as the user types and reports the wrong-IBAN
        // message on the layout.
        account?.addTextChangedListener(
            PatternWatcher(account, v.findViewById(R.id.til_bank_account), ValidationPatterns.ibanPattern,
                getString(R.string.claim_wrong_iban), true))
    }

    override fun saveFormData() {
        // Each early return leaves the model unchanged. A label with no mapped entry keeps the
        // payment type saved earlier.
        val model = getTalsaTorModel() ?: return
        val v = view ?: return
        val presenter = bankPresenter ?: return

        presenter.paymentTypeItems[v.findViewById<AppCompatSpinner>(R.id.spinner_payment_type)?.selectedItem as String?]
            ?.let { model.vSTPAYMENTTP = it.id }

        val bank = presenter.militaryBankItems[v.findViewById<AppCompatSpinner>(R.id.spinner_bank)?.selectedItem as String?]
        if (bank != null) {
            model.vPPGBANKMIL = bank.id
            // The bank id is stored twice: as text, and as an Int that is null when the id is not
            // numeric.
            model.vPPFBANKMIL = bank.id?.toIntOrNull()
        }

        val branch = presenter.bankBranches[v.findViewById<AppCompatSpinner>(R.id.spinner_bank_branch)?.selectedItem as String?]
        // With no branch selected, the branch fields keep their earlier values and the bank line
        // below has only the bank name, such as "Bank" instead of "Bank, Branch, Address".
        if (branch != null) {
            model.vPPFILIACODE = branch.vppfiliacode
            model.vPPFILIANAME = branch.vppfilianame
            model.vPPFILIAADR = branch.vppfiliaadr
            model.vPPFILIAMFO = branch.vppfiliamfo
        }

        // The bank line of the claim: bank, branch and its address.
        model.vSTBANKINFO = listOfNotNull(bank?.name, branch?.vppfilianame, branch?.vppfiliaadr)
            .joinToString(", ")
        // Stored as typed, even when empty or not an IBAN, because validation runs after saving.
        model.vSTBANKACCOUNT = v.findViewById<AppCompatEditText>(R.id.et_bank_account)?.text?.toString()
    }

    override fun loadModel() {
        val model = getTalsaTorModel() ?: return
        val v = view ?: return
        val presenter = bankPresenter ?: return

        selectByValue(v.findViewById(R.id.spinner_payment_type), presenter.paymentTypeItems.keys.toList()) {
            presenter.paymentTypeItems[it]?.id == model.vSTPAYMENTTP
        }
        selectByValue(v.findViewById(R.id.spinner_bank), presenter.militaryBankItems.keys.toList()) {
            // The null check keeps a missing stored id from matching an entry whose id is also
            // null.
            model.vPPGBANKMIL != null && presenter.militaryBankItems[it]?.id == model.vPPGBANKMIL
        }
        selectByValue(v.findViewById(R.id.spinner_bank_branch), presenter.bankBranches.keys.toList()) {
            model.vPPFILIACODE != null && presenter.bankBranches[it]?.vppfiliacode == model.vPPFILIACODE
        }
        CollectionUtils.setText(v.findViewById(R.id.et_bank_account), model.vSTBANKACCOUNT)
    }

    // Selects the first row whose key matches, when the spinner already holds the list.
    private fun selectByValue(spinner: AppCompatSpinner?, keys: List<String>, matches: (String) -> Boolean) {
        if (spinner == null) return
        // indexOfFirst gives -1 when nothing matches. Rows are taken to follow the map's key
        // order. With 5 keys but 3 adapter rows, a match at 4 selects nothing.
        val index = keys.indexOfFirst(matches)
        if (index >= 0 && index < (spinner.adapter?.count ?: 0)) {
            spinner.setSelection(index)
        }
    }

    fun validateFields() {
        // Cleared first. With no view it returns with no errors recorded.
        setHasErrors(false)
        val v = view ?: return
        val presenter = bankPresenter
        checkSpinnerSelected(v.findViewById(R.id.spinner_payment_type), presenter?.paymentTypeItems)
        checkSpinnerSelected(v.findViewById(R.id.spinner_bank), presenter?.militaryBankItems)
        // A region without branches (for example an address abroad) leaves the branch list empty;
        // a branch is required only when there is one to choose.
        if (presenter?.bankBranches?.isNotEmpty() == true) {
            checkBankBranchSpinner(v.findViewById(R.id.spinner_bank_branch), presenter?.bankBranches)
        }
        val account = v.findViewById<AppCompatEditText>(R.id.et_bank_account)
        // An empty account skips the IBAN check, which makes the account optional.
        if (account?.text?.isNotEmpty() == true) {
            checkPattern(account, v.findViewById<TextInputLayout>(R.id.til_bank_account),
                ValidationPatterns.ibanPattern, getString(R.string.claim_wrong_iban))
        }
    }

    fun proceedToNextStep() {
        // Saved before validating, so the model keeps the input even when the step does not
        // advance.
        saveFormData()
        validateFields()
        if (!getHasErrors()) {
            // The footer is hidden just before navigating to step four.
            view?.findViewById<View>(R.id.footer_buttons)?.let { CollectionUtils.hide(it) }
            Navigation.findNavController(activity as MainActivity, R.id.nav_pfu_fragment)
                .navigate(R.id.auto_pens_step_four, null)
        } else {
            showMessage(getString(R.string.all_fields_should_be_correct))
        }
    }
}
