/*
 * Collects the first step of a digital document request: name, tax number, phone, document type,
 * consent and, for some types, a period. onStart takes the presenters from the app component and
 * runs setupViews, which fills the type spinner, prefills personal data, sets a default period and
 * installs the listeners. Picking a type loads a draft from shared preferences, keyed by tax
 * number and spinner position, and onStop writes that draft back. The continue button runs
 * submitDocument, which calls validateFields and, only on success, copies the fields into the
 * shared pelveLio and sends it. secondCalendar holds the period start and firstCalendar its end;
 * the listeners, restoreDates, validateFields and submitDocument all share them.
 */
package ua.gov.lanrodex.digitaldocs

import android.app.Dialog
import android.content.res.ColorStateList
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.Button
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatSpinner
import androidx.core.content.ContextCompat
import androidx.core.widget.CompoundButtonCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import app.pelvelio.PelveLioBaseFragment
import app.pelvelio.PelveLioCallback
import app.pelvelio.PelveLioStore
import app.claim.data.PersDataPresenter
import app.claim.ui.ReferenceLoader
import app.claim.state.SharedPrefUtils
import app.claim.core.state.AppUtils
import app.claim.state.ValidationPatterns
import app.claim.ui2.Presenter
import app.claim.ui2.ViewContract
import p.a.a.w.validation.ClearErrorWatcher
import p.a.a.w.validation.PatternWatcher
import com.google.android.material.textfield.TextInputLayout
import com.google.gson.Gson
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import kotlinx.android.synthetic.main.digital_doc_step_one.*
import common.ui.extensions.CollectionUtils
import common.ui.extensions.formatName
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import ua.gov.lanrodex.App
import ua.gov.lanrodex.MainActivity
import ua.gov.lanrodex.R
import ua.gov.lanrodex.models.claim.PersDataModel
import ua.gov.lanrodex.models.claim.pelvelio.PelveLio
import ua.gov.lanrodex.models.claim.pelvelio.PelveLioQuery
import unnamed.DialogButtonListener

class PelveLioStepOneFragment : PelveLioBaseFragment() {

    /**
     * Personal data presenter taken from the component in onStart. Its model prefills the name,
     * tax number and phone fields in setupViews, and onStop clears it.
     */
    var persDataHolder: PersDataPresenter? = null
    /**
     * Holds the document type references, a map from title to entry. The map fills the spinner,
     * and the selected title is looked up in it to get xType. This fragment is set as its view.
     */
    var docTypeHolder: PelveLioStore? = null
    /**
     * The month count typed into the month range field minus one, never below zero. submitDocument
     * sends it back as monthOffset + 1. Empty text leaves the previous value.
     */
    var monthOffset = 0

    /**
     * Resets hasErrors and then runs every check, so a failing check can only set it to true. The
     * summary message is shown once at the end if any check failed.
     */
    override fun validateFields() {
        hasErrors = false
        validatePattern(et_inn, til_inn, ValidationPatterns.taxNumberPattern, getString(R.string.wrong_inn_length))
        validateNotEmpty(et_first_name, til_first_name)
        validateNotEmpty(et_last_name, til_last_name)
        validateNotEmpty(et_patronymic, til_patronymic)
        validateNotEmpty(et_phone_number, til_phone_number)
        val spinnerDocType: AppCompatSpinner? = spinner_doc_type
        markSpinnerError(spinnerDocType)

        // The period is checked only for types listed in docTitles. Calendar fields 1, 2 and 5 are
        // YEAR, MONTH and DAY_OF_MONTH.
        if (isDocTypeWithDates()) {
            val year = secondCalendar.get(1)
            val month = secondCalendar.get(2)
            val day = secondCalendar.get(5)
            val year1 = firstCalendar.get(1)
            val month1 = firstCalendar.get(2)
            val day1 = firstCalendar.get(5)

            // The start must be strictly before the end, compared by year, then month, then day.
            // Equal dates take the error branch. Example: a start of 1 December and an end in
            // February of the next year pass on the year test alone.
            if (year < year1 || year == year1 && month < month1 || year == year1 && month == month1 && day < day1) {
                // Dates OK
                til_document_term_from?.error = ""
                til_document_term_to?.error = ""

                // Both errors are cleared first, so only the empty checks can set them again, for
                // a blank field.
                validateNotEmpty(et_document_term_to, til_document_term_to)
                validateNotEmpty(et_document_term_from, til_document_term_from)
            } else {
                // hasErrors = true marks a failed check. submitDocument only sends
                // when it stays false, so every failing check here sets it to true.
                hasErrors = true
                til_document_term_from?.error = getString(R.string.digital_doc_date_check_error)
                til_document_term_to?.error = getString(R.string.digital_doc_date_check_error)
            }
        }

        // The consent checkbox must be ticked. Otherwise its tint changes and the form fails.
        val personalDataCheckBox = cb_personal_data
        if (personalDataCheckBox != null && !personalDataCheckBox.isChecked()) {
            val checkbox = cb_personal_data
            if (checkbox != null) {
                val softRedColor = ContextCompat.getColor(App.appContext, R.color.soft_red)
                val primaryColor = ContextCompat.getColor(App.appContext, R.color.colorPrimary)
                // The first state matches a checked box, and the empty array matches any other
                // state. So a ticked box shows the primary color and an unticked one soft red. The
                // row click handler in setupViews resets this tint.
                val states = arrayOf<IntArray>(intArrayOf(android.R.attr.state_checked), IntArray(0))
                val colors = intArrayOf(primaryColor, softRedColor)
                CompoundButtonCompat.setButtonTintList(checkbox, ColorStateList(states, colors))
            }
            hasErrors = true
        }
        if (hasErrors) {
            val msg = getString(R.string.all_fields_should_be_correct)
            showMessage(msg)
        }
    }

    /**
     * True when the selected spinner title is in docTitles. With no spinner or no selection, the
     * lookup is done with null.
     */
    fun isDocTypeWithDates(): Boolean {
        val spinnerDocType = spinner_doc_type
        val selectedDocType = spinnerDocType?.selectedItem as String?
        return docTitles.contains(selectedDocType)
    }

    /**
     * Nothing is written to pelveLio unless validateFields leaves hasErrors false.
     */
    override fun submitDocument() {
        (this as PelveLioStepOneFragment).validateFields()
        if (!hasErrors) {
            // Dates are stored as yyyy-MM-dd, the layout restoreDates later reads by character
            // position. Types without a period send both dates as null.
            if ((this as PelveLioStepOneFragment).isDocTypeWithDates()) {
                val secondCal = secondCalendar
                val dateFormat1 = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
                dateFormat1.calendar = secondCal
                pelveLio.docDateFrom = dateFormat1.format(secondCal.time)
                val firstCal = firstCalendar
                val dateFormat2 = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
                dateFormat2.calendar = firstCal
                pelveLio.docDateTo = dateFormat2.format(firstCal.time)
            } else {
                pelveLio.docDateFrom = null
                pelveLio.docDateTo = null
            }

            val phoneEditText = et_phone_number
            pelveLio.phoneNumber = phoneEditText?.text.toString()
            val lastNameEditText = et_last_name
            // xName is the first name and xSurname the last name, as setupViews fills them.
            pelveLio.xName = et_first_name?.text.toString()
            val firstNameEditText = et_first_name
            pelveLio.xSurname = lastNameEditText?.text.toString()
            val patronymicEditText = et_patronymic
            pelveLio.xPatronymic = patronymicEditText?.text.toString()
            // A typed count of 0 or 1 gives offset 0, so "1" is sent in both cases.
            pelveLio.periodMonthes = (monthOffset + 1).toString()
            val innEditText = et_inn
            pelveLio.xNumident = innEditText?.text.toString()
            val spinnerDocType = spinner_doc_type
            // The selected title is the key into the references map. Its entry's id becomes xType,
            // or null when the title has no entry.
            if (spinnerDocType != null && spinnerDocType.selectedItem != null) {
                val store = docTypeHolder
                pelveLio.xType = store?.references?.get(spinnerDocType.selectedItem ?: "0")?.id
            }
            val store = docTypeHolder
            // Nothing is sent without the type store. The progress indicator is shown on the
            // store's view, and the request runs on the io scheduler. PelveLioCallback gets the
            // result on the main thread, together with the store and the model that was sent.
            if (store != null) {
                val pelveLio = PelveLioBaseFragment.pelveLio
                store.view?.showProgress()
                val query = PelveLioQuery()
                query.sessionId = ""
                query.data = pelveLio
                val storage = App.requireComponent().createStorage()
                storage.clearPensAppeal(query)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(PelveLioCallback(store, pelveLio))
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.digital_doc_step_one, container, false)
    }

    /**
     * Rebuilds the form by running setupViews again.
     */
    override fun release() {
        this.setupViews()
    }

    override fun setupViews() {
        val store = docTypeHolder
        if (store != null) {
            val spinner = spinner_doc_type
            val msg = App.appContext.getString(R.string.digital_doc_type_spinner_header)
            // With no references loaded yet, ReferenceLoader fills the map and the spinner.
            // Otherwise the spinner is built from the map keys in the map's iteration order. The
            // host activity is the fragment's activity when the view is a Fragment, else the view
            // itself cast to AppCompatActivity.
            if (store.references.isEmpty()) {
                ReferenceLoader.load(store.references, "INFO_APPEAL_TP", msg, spinner, store.view)
            } else {
                val references = store.references
                val view = store.view
                val size = references.size
                val arrayList = ArrayList<String>(size)
                for (entry in references.entries) {
                    arrayList.add(entry.key)
                }
                val list = ArrayList(arrayList)
                if (spinner != null) {
                    val host: FragmentActivity? = if (view is Fragment) {
                        view.activity
                    } else {
                        view as AppCompatActivity
                    }
                    AppUtils.helper.setupSpinner(host, spinner, list)
                }
            }
        }
        val spinnerDocType = spinner_doc_type
        spinnerDocType?.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            // On each selection this shows or hides the type label and the period fields, loads
            // the draft saved for the current tax number and this position, and sets xType.
            override fun onItemSelected(adapterView: AdapterView<*>?, view: View?, position: Int, id: Long) {
                val spinnerDocTypeView = spinner_doc_type
                val tvDocType = tv_doc_type as TextView?
                if (spinnerDocTypeView != null && spinnerDocTypeView.getVisibility() == View.VISIBLE) {
                    // The type label shows only while the spinner is visible and a position above
                    // zero is selected.
                    if (position > 0) {
                        tvDocType?.setVisibility(View.VISIBLE)
                    } else {
                        tvDocType?.setVisibility(View.GONE)
                    }
                } else {
                    tvDocType?.setVisibility(View.GONE)
                }
                // The period fields appear only for types in docTitles, the same test
                // validateFields and submitDocument use.
                if (isDocTypeWithDates()) {
                    (til_document_term_from as TextInputLayout?)?.setVisibility(View.VISIBLE)
                    (til_document_term_to as TextInputLayout?)?.setVisibility(View.VISIBLE)
                    (til_doc_month_range as TextInputLayout?)?.setVisibility(View.VISIBLE)
                } else {
                    (til_document_term_from as TextInputLayout?)?.setVisibility(View.GONE)
                    (til_document_term_to as TextInputLayout?)?.setVisibility(View.GONE)
                    (til_doc_month_range as TextInputLayout?)?.setVisibility(View.GONE)
                }
                // Drafts are kept per tax number (currentTitle) and spinner position. onStop() writes
                // under the same key, so both must build it the same way.
                val storageKey = "digital_doc_key${currentTitle}_$position"
                val sharedPreferences = SharedPrefUtils.getInstance()
                val jsonString = sharedPreferences.getString(storageKey, "")
                // A missing key gives "", which Gson parses to null, so a new PelveLio is made
                // in that case.
                var pelveLio: PelveLio? = Gson().fromJson(jsonString, PelveLio::class.java)
                if (pelveLio == null) {
                    pelveLio = PelveLio()
                }
                // Only a draft that holds dates or a phone number replaces the shared pelveLio.
                // An empty draft keeps whatever was already entered.
                if (pelveLio.docDateFrom != null || pelveLio.docDateTo != null || pelveLio.phoneNumber != null) {
                    PelveLioBaseFragment.pelveLio = pelveLio
                    this@PelveLioStepOneFragment.restoreDates()
                }
                // xType comes from the map entry for the selected title. It is null when the store
                // is missing or the title is not a key.
                val localDocTypeHolder = docTypeHolder
                if (localDocTypeHolder != null) {
                    val itemAtPosition = spinnerDocTypeView?.getItemAtPosition(position) as String
                    PelveLioBaseFragment.pelveLio.xType = localDocTypeHolder.references[itemAtPosition]?.id
                } else {
                    PelveLioBaseFragment.pelveLio.xType = null
                }
            }

            override fun onNothingSelected(adapterView: AdapterView<*>?) {}
        }

        // Tapping the row flips the checkbox and restores its default tint, which undoes the red
        // tint validateFields applies.
        val linearLayout = ll_personal_data as LinearLayout?
        linearLayout?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val checkbox = cb_personal_data as CheckBox?
                if (checkbox != null) {
                    CollectionUtils.resetTint(checkbox)
                }
                // The new state is the opposite of the current one.
                val personalDataCheckbox = cb_personal_data as CheckBox?
                if (personalDataCheckbox != null) {
                    val checked = cb_personal_data as CheckBox?
                    personalDataCheckbox.setChecked(checked != null && !checked.isChecked())
                }
            }
        })

        // Moves the default period end to the last day of the previous month, and starts the
        // period there too. For example, run on 15 March it gives 28 or 29 February for both
        // dates. It starts from today, so running again does not move the period further back.
        firstCalendar.timeInMillis = Calendar.getInstance().timeInMillis
        firstCalendar.add(2, -1)
        firstCalendar.set(5, firstCalendar.getActualMaximum(5))
        // The start copies the end, so both fields describe the same day until the user picks
        // dates or types a month count.
        secondCalendar.timeInMillis = firstCalendar.timeInMillis

        val termFromEditText = et_document_term_from
        // Editing either date field clears that field's error.
        termFromEditText?.addTextChangedListener(ClearErrorWatcher(termFromEditText, til_document_term_from))
        et_document_term_from?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Picking a date by hand empties the month count. The watcher ignores empty text,
                // so monthOffset keeps its last value. The start field edits secondCalendar and
                // the end field edits firstCalendar.
                val monthRangeField = et_doc_month_range as AppCompatEditText?
                monthRangeField?.setText("")
                showDatePicker(
                    et_document_term_from,
                    secondCalendar,
                    til_document_term_from,
                    true
                )
            }
        })

        val termToEditText = et_document_term_to
        termToEditText?.addTextChangedListener(ClearErrorWatcher(termToEditText, til_document_term_to))
        et_document_term_to?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val monthRangeField = et_doc_month_range as AppCompatEditText?
                monthRangeField?.setText("")
                showDatePicker(
                    et_document_term_to,
                    firstCalendar,
                    til_document_term_to,
                    false
                )
            }
        })

        // Prefills from the loaded personal data. currentTitle becomes the tax number, which is
        // part of the draft key used in onItemSelected and onStop, so drafts follow the person.
        val holder = persDataHolder
        if (holder != null) {
            val model = holder.model as PersDataModel?
            if (model != null) {
                val lastName = formatName(model.vstpi_ln_name)
                val firstName = formatName(model.vstpi_fn_name)
                val patronymic = formatName(model.vstpi_sn_name)
                logMessage(lastName + " " + firstName + " " + patronymic)
                (et_first_name as AppCompatEditText?)?.setText(firstName)
                (et_last_name as AppCompatEditText?)?.setText(lastName)
                (et_patronymic as AppCompatEditText?)?.setText(patronymic)
                currentTitle = model.vstpi_numident
                (et_inn as AppCompatEditText?)?.setText(currentTitle)
                (et_phone_number as AppCompatEditText?)?.setText(model.vstpi_cd_phone_mob)
            }
        }

        val phoneNumberEditText = et_phone_number
        if (phoneNumberEditText != null) {
            // Checks the phone field against the phone pattern as the user types.
            phoneNumberEditText.addTextChangedListener(
                PatternWatcher(
                    phoneNumberEditText,
                    til_phone_number,
                    ValidationPatterns.instance.phonePattern,
                    getString(R.string.wrong_phone_number)
                )
            )
        }

        val monthRangeEditText = et_doc_month_range as AppCompatEditText?
        monthRangeEditText?.addTextChangedListener(object : TextWatcher {
            // Rebuilds the period from today each time the count changes. The end is the last day
            // of the previous month, and the start is the first day of the month monthOffset
            // months before that. Example: a count of 3 typed on 15 March gives an end of 28 or 29
            // February and a start of 1 December of the year before. The fields then show the
            // formatMonth month with the year.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (s != null && s.length > 0) {
                    // A count of 0 gives -1 here and is raised to 0, the same as a count of 1.
                    this@PelveLioStepOneFragment.monthOffset = s.toString().toInt() - 1
                    if (this@PelveLioStepOneFragment.monthOffset < 0) {
                        this@PelveLioStepOneFragment.monthOffset = 0
                    }
                    val currentCalendar = Calendar.getInstance()
                    firstCalendar.timeInMillis = currentCalendar.timeInMillis
                    firstCalendar.add(2, -1)
                    firstCalendar.set(5, firstCalendar.getActualMaximum(5))
                    val firstYear = firstCalendar.get(1)
                    val firstMonth = firstCalendar.get(2) + 1
                    secondCalendar.timeInMillis = firstCalendar.timeInMillis
                    secondCalendar.add(2, this@PelveLioStepOneFragment.monthOffset * -1)
                    // The shift starts from the month's last day, and Calendar.add clamps that day
                    // to the target month's length. Setting day 1 afterwards makes the clamped day
                    // irrelevant.
                    secondCalendar.set(5, 1)
                    val secondYear = secondCalendar.get(1)
                    val secondMonth = CollectionUtils.formatMonth(secondCalendar.get(2) + 1)
                    val firstMonthStr = CollectionUtils.formatMonth(firstMonth)
                    (et_document_term_from as AppCompatEditText?)?.setText("$secondMonth/$secondYear")
                    (et_document_term_to as AppCompatEditText?)?.setText("$firstMonthStr/$firstYear")
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun afterTextChanged(s: Editable?) {}
        })
    }

    /**
     * Puts the draft held in pelveLio back into the fields and both calendars.
     */
    override fun restoreDates() {
        // The month count goes first: its watcher rebuilds both dates from today, and the saved
        // dates below then take their place.
        val monthRangeEditText = et_doc_month_range as? AppCompatEditText
        if (monthRangeEditText != null) {
            CollectionUtils.setText(monthRangeEditText, pelveLio.periodMonthes)
        }
        val dateFrom = pelveLio.docDateFrom
        val termFromEditText = et_document_term_from as? AppCompatEditText
        if (dateFrom != null) {
            // The saved text is yyyy-MM-dd as submitDocument writes it: year at 0 to 3, month at 5
            // to 6, day at 8 to 9. Calendar months start at zero, hence month - 1. The field shows
            // only month and year.
            val year = dateFrom.substring(0, 4).toInt()
            val month = dateFrom.substring(5, 7).toInt()
            val day = dateFrom.substring(8, 10).toInt()
            val monthStr = CollectionUtils.formatMonth(month)
            termFromEditText?.setText("$monthStr/$year")
            // Only year, month and day change, and the time of day stays as it was.
            secondCalendar.set(year, month - 1, day)
        }
        val dateTo = pelveLio.docDateTo
        val termToEditText = et_document_term_to as? AppCompatEditText
        if (dateTo != null) {
            val year = dateTo.substring(0, 4).toInt()
            val month = dateTo.substring(5, 7).toInt()
            val day = dateTo.substring(8, 10).toInt()
            val monthStr = CollectionUtils.formatMonth(month)
            termToEditText?.setText("$monthStr/$year")
            firstCalendar.set(year, month - 1, day)
        }
        val phoneEditText = et_phone_number as? AppCompatEditText
        if (phoneEditText != null) {
            CollectionUtils.setText(phoneEditText, pelveLio.phoneNumber)
        }
    }

    /**
     * The presenters are taken from the component and given this fragment as their view. Personal
     * data loading then starts, and setupViews runs before super.onStart.
     */
    override fun onStart() {
        (activity as MainActivity).updateToolbar()
        val component = App.requireComponent()
        val serializerProvider = component.serializerProvider.get()
        this.persDataHolder = serializerProvider
        val cursorProvider = component.cursorProvider.get()
        this.docTypeHolder = cursorProvider
        docTypeHolder?.view = this
        persDataHolder?.view = this@PelveLioStepOneFragment
        this.persDataHolder?.loadData()
        setupViews()
        super.onStart()
        val footerButtons = footer_buttons
        if (footerButtons != null) {
            // The footer's continue button runs submitDocument, which validates first.
            val continueBtn = footerButtons.findViewById<Button>(R.id.btn_continue)
            continueBtn?.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    this@PelveLioStepOneFragment.submitDocument()
                }
            })
        }
        val footerButtons2 = footer_buttons
        if (footerButtons2 != null) {
            val continueBtn = footerButtons2.findViewById<Button>(R.id.btn_continue)
            // The same button's label is replaced with the send text.
            continueBtn?.setText(getString(R.string.send_digital_doc))
        }
    }

    /**
     * Saves the current pelveLio as JSON under the key pattern onItemSelected reads. Returning to
     * the same tax number and type position restores it.
     */
    override fun onStop() {
        super.onStop()
        // Clearing the model makes the next onStart() use freshly loaded personal data.
        persDataHolder?.model = null
        val docDoc = pelveLio
        val spinnerDocType = spinner_doc_type as AppCompatSpinner?
        val storageKey = "digital_doc_key${currentTitle}_${spinnerDocType?.selectedItemPosition}"
        val jsonString = Gson().toJson(docDoc)
        SharedPrefUtils.getInstance().putString(storageKey, jsonString)
    }

    /**
     * Shows a dialog on the MainActivity that can't be cancelled. Its OK and appeals buttons each
     * get a DialogButtonListener, with index 0 and 1 respectively.
     */
    override fun setPresenter(presenter: Presenter<ViewContract>) {
        val activity = activity as MainActivity
        val dialog = Dialog(activity, R.style.AlertDialogStyle)
        dialog.setContentView(R.layout.claim_dialog_layout)
        dialog.findViewById<Button>(R.id.btn_ok).setOnClickListener(DialogButtonListener(0, activity, dialog))
        dialog.findViewById<Button>(R.id.btn_navigate_to_appeals).setOnClickListener(DialogButtonListener(1, activity, dialog))
        dialog.setCancelable(false)
        dialog.show()
    }
}
