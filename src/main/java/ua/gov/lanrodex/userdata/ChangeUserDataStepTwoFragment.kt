/*
 * Binds step two of the personal-data change form to persDataModel. setupListeners fills the
 * document-type and birth-country spinners from the injected ReferenceSpinnerBinder, and wires the
 * continue button, the date picker, the spinner recolouring and the error watchers.
 * loadFormFromModel and saveFormToModel copy values between widgets and model. The Calendar
 * issueDate is shared by the picker, the save, the load and the issue-date checks. onContinue
 * saves, then validates, and moves to step three only if validationFailed stayed false. Widgets
 * are reached through view?, so without a view every lookup yields null.
 */
package ua.gov.lanrodex.userdata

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

import app.main.ViewIds
import app.claim.dictionary.BaseFormFragment
import app.claim.dictionary.ReferenceSpinnerBinder
import app.claim.core.state.AppUtils
import app.claim.ui.ReferenceSpinner.selectByIntId
import p.a.a.w.validation.ClearErrorWatcher

import com.google.android.material.textfield.TextInputLayout

import common.ui.extensions.CollectionUtils

import ua.gov.lanrodex.App
import ua.gov.lanrodex.MainActivity
import ua.gov.lanrodex.R

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * Step two of the change of personal data: the identity document (type, serial, number, issue
 * date, issuing body) and the place of birth (country, city). The document type and country lists
 * are the ones step one preloads into ReferenceSpinnerBinder.
 */
class ChangeUserDataStepTwoFragment : BaseFormFragment() {

    /**
     * Supplies documentTypes and countries, label-keyed maps whose items carry ids. Both spinners
     * are filled and read back through it, and it is null until initDependencies runs.
     */
    private var countryData: ReferenceSpinnerBinder? = null

    // The issue date picked in this step; the model keeps it as yyyy-MM-dd.
    private val issueDate: Calendar = Calendar.getInstance()

    /**
     * Gets the binder from the dagger graph and registers this fragment as its view before the
     * base class's own setup runs.
     */
    override fun initDependencies() {
        countryData = App.dagger.wrapperProvider.get()
        countryData?.view = this
        super.initDependencies()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.change_user_data_step_two_fragment, container, false)
    }

    override fun setupListeners() {
        // The continue button is looked up inside the footer_buttons container, not in the root
        // view.
        view?.findViewById<View>(ViewIds.footer_buttons)
            ?.findViewById<Button>(R.id.btn_continue)
            ?.setOnClickListener { onContinue() }

        countryData?.fillDocumentSpinner(view?.findViewById(ViewIds.spinner_document_type))
        countryData?.fillCountrySpinner(view?.findViewById(ViewIds.spinner_birth_country))

        // The chosen item is painted in the normal colour again after a validation error.
        val recolour = object : AdapterView.OnItemSelectedListener {
            // selectedView may be null, for example when no item view exists. The cast then gives
            // null and no colour is set.
            override fun onItemSelected(adapterView: AdapterView<*>?, selectedView: View?, which: Int, l: Long) {
                (selectedView as TextView?)?.setTextColor(
                    ContextCompat.getColor(activity as MainActivity, R.color.spinner_text_color))
            }

            override fun onNothingSelected(adapterView: AdapterView<*>?) {}
        }
        // One listener object serves both spinners, since it only touches the selected view it is
        // given.
        view?.findViewById<AppCompatSpinner>(ViewIds.spinner_document_type)?.onItemSelectedListener = recolour
        view?.findViewById<AppCompatSpinner>(ViewIds.spinner_birth_country)?.onItemSelectedListener = recolour

        val dateField = view?.findViewById<AppCompatEditText>(ViewIds.et_document_issue_date)
        // The date is entered only through the picker.
        dateField?.isFocusable = false
        // Clicks on the non-focusable field open the picker on issueDate. The chosen date is then
        // held in the Calendar that saving and validation read.
        dateField?.setOnClickListener {
            showDatePicker(dateField, issueDate,
                view?.findViewById<TextInputLayout>(ViewIds.til_document_issue_date), true)
        }

        // The serial is left out: validateForm never checks it, so it has no error to clear.
        listOf(
            ViewIds.et_document_number to ViewIds.til_document_number,
            ViewIds.et_document_issue_date to ViewIds.til_document_issue_date,
            ViewIds.et_document_issued_by to ViewIds.til_document_issued_by,
            ViewIds.et_birth_city to ViewIds.til_birth_city
        ).forEach { (editId, layoutId) ->
            val edit = view?.findViewById<AppCompatEditText>(editId)
            edit?.addTextChangedListener(ClearErrorWatcher(edit, view?.findViewById(layoutId)))
        }
    }

    override fun loadFormFromModel() {
        // Without a model nothing is loaded. Each widget gets the value that saveFormToModel
        // writes from it.
        val model = persDataModel ?: return

        selectByIntId(countryData?.documentTypes, model.vstpi_dc_type,
            view?.findViewById(ViewIds.spinner_document_type))
        CollectionUtils.setText(view?.findViewById(ViewIds.et_document_serial), model.vstpi_dc_serial)
        CollectionUtils.setText(view?.findViewById(ViewIds.et_document_number), model.vstpi_dc_number)
        CollectionUtils.setText(view?.findViewById(ViewIds.et_document_issued_by), model.vstpi_dc_issued_who)

        // Stored as yyyy-MM-dd, shown as dd/MM/yyyy.
        val issued = model.vstpi_dc_issued_dt
        // The length check keeps the substrings in range. For example, "2019-11-25" gives
        // issueDate.set(2019, 10, 25), because Calendar months start at 0. The field then shows
        // twoDigits(25)/twoDigits(11)/2019.
        if (issued != null && issued.length >= 10) {
            // All three parts must parse before issueDate or the field changes. A malformed part
            // is logged and both stay as they were.
            try {
                val year = issued.substring(0, 4).toInt()
                val month = issued.substring(5, 7).toInt()
                val day = issued.substring(8, 10).toInt()
                issueDate.set(year, month - 1, day)
                view?.findViewById<AppCompatEditText>(ViewIds.et_document_issue_date)?.setText(
                    "${CollectionUtils.twoDigits(day)}/${CollectionUtils.twoDigits(month)}/$year")
            } catch (e: NumberFormatException) {
                AppUtils.logException(e)
            }
        }

        // The stored birth-country int is matched against the countries map in the same way as the
        // document type.
        selectByIntId(countryData?.countries, model.vstpi_adb_cn,
            view?.findViewById(ViewIds.spinner_birth_country))
        CollectionUtils.setText(view?.findViewById(ViewIds.et_birth_city), model.vstpi_adb_city)
    }

    override fun saveFormToModel() {
        val model = persDataModel ?: return

        // The selected label is the map key. No selection, no view or an unknown label gives null
        // and leaves vstpi_dc_type unchanged.
        val docType = countryData?.documentTypes?.get(
            view?.findViewById<AppCompatSpinner>(ViewIds.spinner_document_type)?.selectedItem as String?)
        if (docType != null) {
            try {
                // A null id stores null. A non-numeric id throws, is logged, and keeps the
                // previous value.
                model.vstpi_dc_type = docType.id?.toInt()
            } catch (e: NumberFormatException) {
                AppUtils.logException(Exception("NumberFormatException document type " + docType.id))
            }
        }
        // With no view the whole chain yields null, so these assignments then store null. An empty
        // field stores an empty string.
        model.vstpi_dc_serial = view?.findViewById<AppCompatEditText>(ViewIds.et_document_serial)?.text?.toString()
        model.vstpi_dc_number = view?.findViewById<AppCompatEditText>(ViewIds.et_document_number)?.text?.toString()
        model.vstpi_dc_issued_who = view?.findViewById<AppCompatEditText>(ViewIds.et_document_issued_by)?.text?.toString()
        // The date is written only when the field shows text, so an untouched field never stores
        // the current moment that Calendar.getInstance() starts with.
        if (view?.findViewById<AppCompatEditText>(ViewIds.et_document_issue_date)?.text?.isNotEmpty() == true) {
            val dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
            dateFormat.calendar = issueDate
            model.vstpi_dc_issued_dt = dateFormat.format(issueDate.time)
        }

        // Same lookup and id conversion as the document type, with its own log text so that the
        // two failures can be told apart.
        val country = countryData?.countries?.get(
            view?.findViewById<AppCompatSpinner>(ViewIds.spinner_birth_country)?.selectedItem as String?)
        if (country != null) {
            try {
                model.vstpi_adb_cn = country.id?.toInt()
            } catch (e: NumberFormatException) {
                AppUtils.logException(Exception("NumberFormatException birth country " + country.id))
            }
        }
        model.vstpi_adb_city = view?.findViewById<AppCompatEditText>(ViewIds.et_birth_city)?.text?.toString()
    }

    /**
     * Every check runs, so all invalid fields are marked at once. The serial is optional: ID cards
     * have none.
     */
    fun validateForm() {
        // Cleared first so that only this run's checks decide whether onContinue proceeds.
        validationFailed = false
        markSpinnerError(view?.findViewById(ViewIds.spinner_document_type), countryData?.documentTypes)
        checkNotBlank(view?.findViewById(ViewIds.et_document_number), view?.findViewById(ViewIds.til_document_number))
        checkNotBlank(view?.findViewById(ViewIds.et_document_issued_by), view?.findViewById(ViewIds.til_document_issued_by))
        val issueDateLayout = view?.findViewById<TextInputLayout>(ViewIds.til_document_issue_date)
        // validateBirthDate runs only when checkNotBlank returns false and checkDateNotInPast then
        // also returns false.
        if (!checkNotBlank(view?.findViewById(ViewIds.et_document_issue_date), issueDateLayout)
            && !checkDateNotInPast(issueDate, issueDateLayout)) {
            validateBirthDate(issueDate, issueDateLayout)
        }
        markSpinnerError(view?.findViewById(ViewIds.spinner_birth_country), countryData?.countries)
        checkNotBlank(view?.findViewById(ViewIds.et_birth_city), view?.findViewById(ViewIds.til_birth_city))
    }

    fun onContinue() {
        // Saving before validating keeps the entered values in the model even when a check fails.
        saveFormToModel()
        validateForm()
        if (!validationFailed) {
            // The footer is hidden, and step three is then opened through the nav_pfu_fragment
            // controller.
            view?.findViewById<View>(ViewIds.footer_buttons)?.let { CollectionUtils.hide(it) }
            Navigation.findNavController(activity as MainActivity, R.id.nav_pfu_fragment)
                .navigate(R.id.change_user_data_step_three, null)
        } else {
            showMessage(getString(R.string.all_fields_should_be_correct))
        }
    }
}
