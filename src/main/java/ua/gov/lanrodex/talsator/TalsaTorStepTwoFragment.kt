/*
 * Binds step two of the auto-pension claim form to the claim model. setupViews fills the
 * document-type and pensioner-document spinners through the two injected presenters and wires the
 * continue button, the date picker and the error watchers. loadModel copies model values into the
 * widgets, and saveFormData copies them back. The Calendar issueDate is shared state: the picker
 * writes it, saveFormData formats it, loadModel resets it from the stored string, and
 * validateFields checks it. proceedToNextStep saves first, then validates, and opens step three
 * only when no check left the error flag set.
 */
package ua.gov.lanrodex.talsator

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatSpinner
import androidx.navigation.Navigation
import app.talsator.claim.BankPresenter
import app.talsator.claim.ClaimFormFragment
import app.talsator.claim.DocumentAndCountrySpinners
import app.claim.ui.ReferenceSpinner.selectByIntId
import app.claim.core.state.AppUtils
import com.google.android.material.textfield.TextInputLayout
import common.ui.extensions.CollectionUtils
import p.a.a.w.validation.ClearErrorWatcher
import ua.gov.lanrodex.App
import ua.gov.lanrodex.MainActivity
import ua.gov.lanrodex.R
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * Step two of the auto-pension claim: the identity document (type from the DOCUMENT_TYPE list
 * preloaded by the intro screen, serial, number, issue date, issuing body) and the pensioner's
 * document wanted (the PP_WANTED list the intro preloads: digital "E", paper "P" or none), which
 * step four reads to choose the document types.
 */
class TalsaTorStepTwoFragment : ClaimFormFragment() {

    /**
     * Label-keyed map of document types whose items carry ids; it fills spinner_document_type and
     * turns the selected label back into an id. It is null until inject runs, and the ?. calls
     * then skip those steps.
     */
    var documents: DocumentAndCountrySpinners? = null
    /**
     * Holds pensionerCardItems, keyed by the spinner_doc_form label; the chosen item's id is what
     * saveFormData stores in rSTADDREQ.
     */
    var cards: BankPresenter? = null

    // The issue date picked in this step; the model keeps it as yyyy-MM-dd.
    private val issueDate: Calendar = Calendar.getInstance()

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.auto_pens_step_two_fragment, container, false)

    /**
     * Takes both presenters from the dagger graph and sets this fragment as each one's view before
     * the base class's inject runs.
     */
    override fun inject() {
        documents = App.dagger.clientProvider.get()
        documents?.view = this
        cards = App.dagger.codecProvider.get()
        cards?.view = this
        super.inject()
    }

    override fun setupViews() {
        val v = view ?: return
        // The continue button sits inside the footer_buttons container, so it is looked up there
        // rather than in the root view.
        v.findViewById<View>(R.id.footer_buttons)?.findViewById<Button>(R.id.btn_continue)
            ?.setOnClickListener { proceedToNextStep() }

        documents?.loadDocumentTypes(v.findViewById(R.id.spinner_document_type))
        cards?.loadPensionerCards(v.findViewById(R.id.spinner_doc_form))

        val dateField = v.findViewById<AppCompatEditText>(R.id.et_document_issue_date)
        // The date is entered only through the picker.
        dateField?.isFocusable = false
        // The picker is handed issueDate itself, so a picked date lands in the same Calendar that
        // saveFormData formats and validateFields checks; the til layout is where its errors
        // appear.
        dateField?.setOnClickListener {
            showDatePicker(dateField, issueDate, v.findViewById(R.id.til_document_issue_date), true)
        }

        // Typing in the number, issue-date or issued-by field clears that field's error. The
        // serial gets no watcher because validateFields never marks it.
        listOf(
            R.id.et_document_number to R.id.til_document_number,
            R.id.et_document_issue_date to R.id.til_document_issue_date,
            R.id.et_document_issued_by to R.id.til_document_issued_by
        ).forEach { (editId, layoutId) ->
            val edit = v.findViewById<AppCompatEditText>(editId)
            edit?.addTextChangedListener(ClearErrorWatcher(edit, v.findViewById(layoutId)))
        }
    }

    override fun saveFormData() {
        val model = getTalsaTorModel() ?: return
        val v = view ?: return

        // The spinner's selected label is the map key. A missing view, no selection or an unknown
        // label gives null and leaves vSTPIDCTYPE as it was.
        val docType = documents?.documents?.get(
            v.findViewById<AppCompatSpinner>(R.id.spinner_document_type)?.selectedItem as String?)
        if (docType != null) {
            try {
                // An item with a null id stores null. A non-numeric id throws, is logged, and
                // keeps the previous value.
                model.vSTPIDCTYPE = docType.id?.toInt()
            } catch (e: NumberFormatException) {
                AppUtils.logException(Exception("NumberFormatException document type ${docType.id}"))
            }
        }
        // Text is stored as typed, so an empty field stores an empty string. A field missing from
        // the layout stores null.
        model.vSTPIDCSERIAL = v.findViewById<AppCompatEditText>(R.id.et_document_serial)?.text?.toString()
        model.vSTPIDCNUMBER = v.findViewById<AppCompatEditText>(R.id.et_document_number)?.text?.toString()
        model.vSTPIDCISSUEDWHO = v.findViewById<AppCompatEditText>(R.id.et_document_issued_by)?.text?.toString()
        // The date is written only when the field shows text, so an untouched field keeps the
        // model's date and never stores the current moment that Calendar.getInstance() starts
        // with.
        if (v.findViewById<AppCompatEditText>(R.id.et_document_issue_date)?.text?.isNotEmpty() == true) {
            val dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
            // Example: a picked 7 March 2015 is stored as "2015-03-07".
            dateFormat.calendar = issueDate
            model.vSTPIDCISSUEDDT = dateFormat.format(issueDate.time)
        }

        // Step four takes the "-VPP" document lists for "E" and "P".
        cards?.pensionerCardItems?.get(v.findViewById<AppCompatSpinner>(R.id.spinner_doc_form)?.selectedItem as String?)
            ?.let { model.rSTADDREQ = it.id }
    }

    /**
     * Reverse of saveFormData. With no model or no view, nothing is touched.
     */
    override fun loadModel() {
        val model = getTalsaTorModel() ?: return
        val v = view ?: return

        // The stored int type is matched against the ids in the documents map to choose the
        // spinner entry.
        selectByIntId(documents?.documents, model.vSTPIDCTYPE, v.findViewById(R.id.spinner_document_type))
        CollectionUtils.setText(v.findViewById(R.id.et_document_serial), model.vSTPIDCSERIAL)
        CollectionUtils.setText(v.findViewById(R.id.et_document_number), model.vSTPIDCNUMBER)
        CollectionUtils.setText(v.findViewById(R.id.et_document_issued_by), model.vSTPIDCISSUEDWHO)

        // Stored as yyyy-MM-dd, shown as dd/MM/yyyy.
        val issued = model.vSTPIDCISSUEDDT
        // The length check keeps the substrings in range. For example, "2015-03-07" gives year
        // 2015, month 3 and day 7, and then issueDate.set(2015, 2, 7), because Calendar months
        // start at 0. The field text is then built from twoDigits(7), twoDigits(3) and 2015.
        if (issued != null && issued.length >= 10) {
            // issueDate is set only after all three parts parse. A value such as "2015-xx-07" is
            // therefore logged and leaves both the Calendar and the field as they were.
            try {
                val year = issued.substring(0, 4).toInt()
                val month = issued.substring(5, 7).toInt()
                val day = issued.substring(8, 10).toInt()
                issueDate.set(year, month - 1, day)
                v.findViewById<AppCompatEditText>(R.id.et_document_issue_date)?.setText(
                    "${CollectionUtils.twoDigits(day)}/${CollectionUtils.twoDigits(month)}/$year")
            } catch (e: NumberFormatException) {
                AppUtils.logException(e)
            }
        }

        // The matching item's position among the map's values is used directly as the spinner
        // position. A null presenter or no match gives -1.
        val wanted = cards?.pensionerCardItems?.values?.indexOfFirst { it != null && it.id == model.rSTADDREQ } ?: -1
        val formSpinner = v.findViewById<AppCompatSpinner>(R.id.spinner_doc_form)
        // Position 0 and out-of-range positions are skipped, so a match at the first entry or a
        // position beyond the adapter's count leaves the spinner where it is.
        if (wanted > 0 && wanted < (formSpinner?.adapter?.count ?: 0)) {
            formSpinner?.setSelection(wanted)
        }
    }

    /**
     * Every check runs, so all invalid fields are marked at once. The serial is optional: ID cards
     * have none.
     */
    fun validateFields() {
        // The flag is cleared first, the checks below may set it, and proceedToNextStep reads it
        // afterwards.
        setHasErrors(false)
        val v = view ?: return
        checkSpinnerSelected(v.findViewById(R.id.spinner_document_type), documents?.documents)
        checkNotEmpty(v.findViewById(R.id.et_document_number), v.findViewById(R.id.til_document_number))
        checkNotEmpty(v.findViewById(R.id.et_document_issued_by), v.findViewById(R.id.til_document_issued_by))
        val issueDateLayout = v.findViewById<TextInputLayout>(R.id.til_document_issue_date)
        // The later date checks run only when checkNotEmpty returns false, and checkDateAfterBirth
        // runs only when checkDateNotInFuture also returns false.
        if (!checkNotEmpty(v.findViewById(R.id.et_document_issue_date), issueDateLayout)
            && !checkDateNotInFuture(issueDate, issueDateLayout)) {
            checkDateAfterBirth(issueDate, issueDateLayout)
        }
        checkSpinnerSelected(v.findViewById(R.id.spinner_doc_form), cards?.pensionerCardItems)
    }

    fun proceedToNextStep() {
        // Saving comes before validating, so the model keeps the entered values even when a check
        // fails and the user stays on this step.
        saveFormData()
        validateFields()
        if (!getHasErrors()) {
            // The footer is hidden, and step three is then opened through the nav_pfu_fragment
            // controller.
            view?.findViewById<View>(R.id.footer_buttons)?.let { CollectionUtils.hide(it) }
            Navigation.findNavController(activity as MainActivity, R.id.nav_pfu_fragment)
                .navigate(R.id.auto_pens_step_three, null)
        } else {
            showMessage(getString(R.string.all_fields_should_be_correct))
        }
    }
}
