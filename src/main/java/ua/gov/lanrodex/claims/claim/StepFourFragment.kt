/*
 * Collects step four of the claim from three reference spinners and three text fields into the
 * shared claim object, and puts the stored values back into them. onCreateView gets a
 * ClaimReasonSpinners from dagger, and onStart attaches the fragment to it and wires the Continue
 * button; onStop detaches it. initFirstStep fills the spinners and sets their listeners, and
 * initSecondStep selects the stored ids and refills the text fields. Continue runs prepareData
 * before validateAndProceed, because validateFields reads claim.xpayvar, which only prepareData
 * sets.
 */
package ua.gov.lanrodex.claims.claim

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
import app.claim.files.ClaimFormBase
import app.claim.files.ClaimReasonSpinners
import app.claim.ui.ReferenceSpinner.selectById
import com.google.android.material.textfield.TextInputLayout
import ua.gov.lanrodex.App
import ua.gov.lanrodex.MainActivity
import ua.gov.lanrodex.R

/**
 * Step four of the claim: working, other pension, payment variant with the bank and account for
 * a bank payment, and the number of dependents. These are the claim fields that the PDF template
 * reads and no other step sets.
 */
class StepFourFragment : ClaimFormBase() {
    /**
     * Null until onCreateView. Every use is a safe call, so without it the claim fields are
     * written as null instead of failing.
     */
    var reasonSpinners: ClaimReasonSpinners? = null
    /**
     * Read once, when the fragment is built, from the application context, so it does not need an
     * attached activity.
     */
    val spinnerTextColor = ContextCompat.getColor(App.appContext, R.color.spinner_text_color)

    override fun prepareData() {
        // The spinner's selected text is the key into the map. A text with no entry, such as a
        // header row, or a missing view gives a null id.
        claim.xworking = reasonSpinners?.workingStatuses?.get(view?.findViewById<AppCompatSpinner>(R.id.spinner_working)?.selectedItem as String?)?.id
        claim.xotherpens = reasonSpinners?.otherPensionReasons?.get(view?.findViewById<AppCompatSpinner>(R.id.spinner_other_pension)?.selectedItem as String?)?.id
        claim.xpayvar = reasonSpinners?.paymentTypes?.get(view?.findViewById<AppCompatSpinner>(R.id.spinner_payment_type)?.selectedItem as String?)?.id
        // Bank name and account belong to the bank payment ("B") only.
        if (claim.xpayvar == "B") {
            claim.xbankname = view?.findViewById<AppCompatEditText>(R.id.et_bank_name)?.text?.toString()
            claim.xbankacc = view?.findViewById<AppCompatEditText>(R.id.et_bank_account)?.text?.toString()
        } else {
            // Clearing them for other payment types drops a bank name and account typed earlier
            // once the payment type changes.
            claim.xbankname = null
            claim.xbankacc = null
        }
        // Input that is not a number becomes null instead of an error: "2" gives 2, and "" or
        // "two" gives null.
        claim.xholders = view?.findViewById<AppCompatEditText>(R.id.et_holders)?.text?.toString()?.toIntOrNull()
    }

    /**
     * The last call sets the bank fields from the stored claim.xpayvar, so they are shown or
     * hidden to match the saved choice before the user picks anything.
     */
    override fun initFirstStep() {
        reasonSpinners?.setupWorkingSpinner(view?.findViewById(R.id.spinner_working))
        reasonSpinners?.setupOtherPensionSpinner(view?.findViewById(R.id.spinner_other_pension))
        reasonSpinners?.setupPaymentTypeSpinner(view?.findViewById(R.id.spinner_payment_type))

        view?.findViewById<AppCompatSpinner>(R.id.spinner_working)?.onItemSelectedListener =
            LabelListener(R.id.tv_working, R.id.spinner_working)
        view?.findViewById<AppCompatSpinner>(R.id.spinner_other_pension)?.onItemSelectedListener =
            LabelListener(R.id.tv_other_pension, R.id.spinner_other_pension)
        view?.findViewById<AppCompatSpinner>(R.id.spinner_payment_type)?.onItemSelectedListener =
            object : LabelListener(R.id.tv_payment_type, R.id.spinner_payment_type) {
                override fun onItemSelected(adapter: AdapterView<*>?, selectedView: View?, position: Int, row: Long) {
                    super.onItemSelected(adapter, selectedView, position, row)
                    // The id comes from the adapter's item at the new position and not from
                    // claim.xpayvar, which changes only when prepareData runs.
                    val payVar = reasonSpinners?.paymentTypes?.get(adapter?.getItemAtPosition(position) as String?)?.id
                    showBankFields(payVar == "B")
                }
            }
        showBankFields(claim.xpayvar == "B")
    }

    /**
     * A text field is set only when the claim holds a value for it, so a null leaves whatever text
     * the field already shows.
     */
    override fun initSecondStep() {
        selectById(reasonSpinners?.workingStatuses, claim.xworking, view?.findViewById(R.id.spinner_working))
        selectById(reasonSpinners?.otherPensionReasons, claim.xotherpens, view?.findViewById(R.id.spinner_other_pension))
        selectById(reasonSpinners?.paymentTypes, claim.xpayvar, view?.findViewById(R.id.spinner_payment_type))
        claim.xbankname?.let { view?.findViewById<AppCompatEditText>(R.id.et_bank_name)?.setText(it) }
        claim.xbankacc?.let { view?.findViewById<AppCompatEditText>(R.id.et_bank_account)?.setText(it) }
        claim.xholders?.let { view?.findViewById<AppCompatEditText>(R.id.et_holders)?.setText(it.toString()) }
    }

    /**
     * GONE rather than INVISIBLE also removes the layouts from the form's flow.
     */
    fun showBankFields(show: Boolean) {
        val visibility = if (show) View.VISIBLE else View.GONE
        view?.findViewById<TextInputLayout>(R.id.til_bank_name)?.visibility = visibility
        view?.findViewById<TextInputLayout>(R.id.til_bank_account)?.visibility = visibility
    }

    fun validateFields() {
        // Cleared first so that an earlier failed attempt does not block this one;
        // validateAndProceed reads the flag after these calls.
        hasErrors = false
        validateReferenceSpinner(view?.findViewById(R.id.spinner_working), reasonSpinners?.workingStatuses)
        validateReferenceSpinner(view?.findViewById(R.id.spinner_other_pension), reasonSpinners?.otherPensionReasons)
        validateReferenceSpinner(view?.findViewById(R.id.spinner_payment_type), reasonSpinners?.paymentTypes)
        // Uses the value prepareData stored, so the hidden bank fields are not required for other
        // payment types.
        if (claim.xpayvar == "B") {
            validateNotEmpty(view?.findViewById(R.id.et_bank_name), view?.findViewById(R.id.til_bank_name))
            validateNotEmpty(view?.findViewById(R.id.et_bank_account), view?.findViewById(R.id.til_bank_account))
        }
    }

    fun validateAndProceed() {
        validateFields()
        if (!hasErrors) {
            Navigation.findNavController(activity as MainActivity, R.id.nav_pfu_fragment).navigate(R.id.claim_step_five, null)
        } else {
            showMessage(getString(R.string.all_fields_should_be_correct))
        }
    }

    override fun onStart() {
        // Attached before super.onStart and cleared in onStop, so the mapper refers to the
        // fragment only while it is started.
        reasonSpinners?.view = this
        super.onStart()

        view?.findViewById<View>(R.id.footer_buttons)?.findViewById<Button>(R.id.btn_continue)?.setOnClickListener {
            // Saved before validation, so the draft keeps the input even when the step does not
            // advance.
            prepareData()
            validateAndProceed()
        }
    }

    override fun onStop() {
        reasonSpinners?.view = null
        super.onStop()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // A new mapper comes from the provider each time the view is created.
        reasonSpinners = App.dagger.mapperProvider.get()
        return inflater.inflate(R.layout.claim_fourth_payment_data, container, false)
    }

    /**
     * Shows a spinner's label once a real item (not the header at 0) is chosen, and keeps the
     * chosen text in the spinner colour.
     */
    open inner class LabelListener(private val labelId: Int, private val spinnerId: Int) : AdapterView.OnItemSelectedListener {
        override fun onNothingSelected(p0: AdapterView<*>?) {}

        override fun onItemSelected(adapter: AdapterView<*>?, selectedView: View?, position: Int, row: Long) {
            val label = view?.findViewById<TextView>(labelId)
            val spinner = view?.findViewById<AppCompatSpinner>(spinnerId)
            // A hidden spinner also hides its label. Position 0 hides it, and position 2 shows it
            // when the spinner is visible.
            label?.visibility = if (spinner?.visibility == View.VISIBLE && position > 0) View.VISIBLE else View.GONE
            (selectedView as? TextView)?.setTextColor(spinnerTextColor)
        }
    }
}
