/*
 * Gathers the claim's identity-document and disability data on the third step, restores it from
 * the claim, validates it and moves on to step four. onStart binds the reference-data helper.
 * initFirstStep wires the fields, date pickers and spinner listeners. initSecondStep copies saved
 * claim values back into the views. The chosen dates live in three Calendar fields that
 * showDatePicker receives and that prepareData and validateFields read; the text fields only
 * display them. On continue, prepareData writes the form into claim and stores it as JSON.
 * proceedToNextStep then validates and navigates only when hasErrors stays false.
 */
package ua.gov.lanrodex.claims.claim

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.Button
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatSpinner
import androidx.core.content.ContextCompat
import androidx.navigation.Navigation
import app.main.ViewIds
import app.claim.files.ClaimFormBase
import app.claim.files.ReferenceSpinners
import app.claim.core.state.AppUtils
import app.claim.state.SharedPrefUtils
import app.claim.state.ValidationPatterns
import app.logging.AppLogger
import p.a.a.w.validation.ClearErrorWatcher
import p.a.a.w.validation.PatternWatcher
import p.a.a.w.validation.ValidatingMaskWatcher
import com.google.android.material.textfield.TextInputLayout
import com.google.gson.Gson
import common.ui.extensions.hideKeyboard
import common.ui.extensions.setText
import common.ui.extensions.showMessage
import common.ui.extensions.twoDigits
import ua.gov.lanrodex.App
import ua.gov.lanrodex.MainActivity
import ua.gov.lanrodex.R
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class StepThreeFragment : ClaimFormBase() {

    /**
     * Null until onStart sets it. It supplies the label-keyed maps documentTypes, groups and
     * subGroups that turn spinner text into ids, and it fills those three spinners. While it is
     * null, the safe calls skip the filling and leave the looked-up ids null.
     */
    private var referenceSpinners: ReferenceSpinners? = null
    /** The number watcher of the current document type; a new type replaces it. */
    private var docNumberWatcher: PatternWatcher? = null
    /**
     * Issue date of the document; it starts as the moment of creation and is passed to
     * showDatePicker. prepareData formats this Calendar, not the text shown in the field.
     */
    private val issuedDate = Calendar.getInstance()

    /**
     * Start of the disability period, shared the same way as issuedDate; selecting the group at
     * position 1 resets it to now.
     */
    private val disabilityFrom = Calendar.getInstance()
    /**
     * End of the disability period; its field is checked against the birth date and against
     * disabilityFrom in validateFields.
     */
    private val disabilityTo = Calendar.getInstance()

    /**
     * Copies every field of this step into claim and persists the whole claim. Each spinner's
     * selected label is looked up in the matching referenceSpinners map, so a label with no entry
     * yields a null id.
     */
    override fun prepareData() {
        // Заповнюємо дані заяви
        claim.documenttype = referenceSpinners?.documentTypes?.get(view?.findViewById<AppCompatSpinner>(
            ViewIds.spinner_document_type)?.selectedItem as String?)?.id
        claim.xpassserno = view?.findViewById<AppCompatEditText>(ViewIds.et_doc_number)?.text.toString()
        claim.xpassget = view?.findViewById<AppCompatEditText>(ViewIds.et_doc_issued_by)?.text.toString()
        // The Calendar is stored only when the field shows text. A date never picked leaves the
        // Calendar at its creation time, and checking the field keeps that time from being saved
        // as a date.
        if (requireView().findViewById<AppCompatEditText>(ViewIds.et_doc_issued_date).text?.isNotEmpty() == true) {
            // let only scopes the formatter here; the block's last value becomes xpassdt, e.g.
            // "2020-03-05" for 5 March 2020.
            claim.xpassdt = let {
                val formatter =
                    SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
                // Giving the formatter this Calendar makes it format with that calendar's time
                // zone, so the printed day is the day the Calendar holds.
                formatter.calendar = issuedDate
                formatter.format(issuedDate.time)
            }
        }
        else {
            claim.xpassdt = null
        }

        // групу та підгрупу збираємо тільки якщо була обрана інвалідність
        referenceSpinners?.groups?.get(requireView().findViewById<AppCompatSpinner>(
            ViewIds.spinner_disability_group).selectedItem as String?)?.let {
            // Reached only when the selected group label has an entry in groups; the dates below
            // are saved only for such a group.
            claim.xinvgroup = it.id
            // The subgroup is looked up on its own, so it can be null while the group is set.
            claim.xinvsubgroup = referenceSpinners?.subGroups?.get(requireView().findViewById<AppCompatSpinner>(
                ViewIds.spinner_disability_subgroup).selectedItem as String?)?.id
            // Same rule as the issue date: the Calendar is formatted only when its field has text.
            if (view?.findViewById<AppCompatEditText>(
                    ViewIds.et_disability_from)?.text?.isNotEmpty() == true) {
                claim.xinvdtstart = let {
                    val formatter =
                        SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
                    formatter.calendar = disabilityFrom
                    formatter.format(disabilityFrom.time)
                }
            }
            else {
                claim.xinvdtstart = null
            }

            if (requireView().findViewById<AppCompatEditText>(
                    ViewIds.et_disability_to).text?.isNotEmpty() == true) {
                claim.xinvdtstop = let {
                    val formatter =
                        SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
                    formatter.calendar = disabilityTo
                    formatter.format(disabilityTo.time)
                }
            }
            else {
                claim.xinvdtstop = null
            }
        } ?: run {
            // Runs when the selected group label has no entry in groups or referenceSpinners is
            // null, so disability values from an earlier save are cleared rather than kept.
            claim.xinvgroup = null
            claim.xinvsubgroup = null
            claim.xinvdtstart = null
            claim.xinvdtstop = null
        }

        // An empty demographic number is saved as null rather than as text.
        if (view?.findViewById<AppCompatEditText>(
                ViewIds.et_demographic_number)?.text.toString().isNotEmpty()) {
            claim.xeddr = view?.findViewById<AppCompatEditText>(ViewIds.et_demographic_number)?.text.toString()
        }
        else {
            claim.xeddr = null
        }
        // The whole claim object, including fields filled on other steps, goes into the JSON
        // stored under storageKey.
        val json = Gson().toJson(claim)
        SharedPrefUtils.getInstance().putString(storageKey ?: "", json)
    }

    /**
     * Recomputes hasErrors and leaves error texts on the TextInputLayouts. Whenever a helper
     * returns true, the method ends at once, so later fields are not checked in that pass.
     * Example: a disability start date that fails returns before the document type and number are
     * looked at.
     */
    private fun validateFields() {
        hasErrors = false
        // Positions 0 and 1 of the group spinner do not count as a group here, matching the
        // listener in initFirstStep, where only positions above 1 enable the disability fields. A
        // missing spinner counts as 0.
        val groups = view?.findViewById<AppCompatSpinner>(
            ViewIds.spinner_disability_group)?.selectedItemPosition ?: 0
        if (groups > 1) {
            // якщо обрано групу інвалідності, перевіряємо дати її дії
            if (validateDateNotPast(disabilityFrom,
                    view?.findViewById(ViewIds.til_disability_from))) {
                return
            }
            if (validateDateBeforeBirth(disabilityFrom,
                    view?.findViewById(ViewIds.til_disability_from))) {
                return
            }
            if (validateDateBeforeBirth(disabilityTo,
                    view?.findViewById(ViewIds.til_disability_to))) {
                return
            }

            // The range is compared by calendar day, ignoring time of day, and the start must be
            // strictly earlier than the end. Example: 30 April to 1 May passes on the month test,
            // while 10 May to 10 May fails all three tests and sets the error on both fields.
            val fromYear = disabilityFrom.get(Calendar.YEAR)
            val fromMonth = disabilityFrom.get(Calendar.MONTH)
            val fromDay = disabilityFrom.get(Calendar.DAY_OF_MONTH)

            val toYear = disabilityTo.get(Calendar.YEAR)
            val toMonth = disabilityTo.get(Calendar.MONTH)
            val toDay = disabilityTo.get(Calendar.DAY_OF_MONTH)

            if (fromYear < toYear ||
                    (fromYear == toYear && fromMonth < toMonth) ||
                    (fromYear == toYear && fromMonth == toMonth && fromDay < toDay)
            ) {
                // A valid range clears the range error on both fields, and the start field must
                // still be non-empty.
                view?.findViewById<TextInputLayout>(
                    ViewIds.til_disability_from)?.error = ""
                view?.findViewById<TextInputLayout>(ViewIds.til_disability_to)?.error = ""
                validateNotEmpty(view?.findViewById(
                    ViewIds.et_disability_from),
                    view?.findViewById<TextInputLayout>(ViewIds.til_disability_from))
            }

            else {
                hasErrors = true
                view?.findViewById<TextInputLayout>(ViewIds.til_disability_from)?.error =
                    getString(R.string.disability_date_check_error)
                view?.findViewById<TextInputLayout>(ViewIds.til_disability_to)?.error =
                    getString(R.string.disability_date_check_error)
            }

        }

        // перевірка номера документа відповідно до обраного типу документа
        if (view?.findViewById<AppCompatSpinner>(
                ViewIds.spinner_document_type)?.selectedItem != null) {
            // The label is lowercased with the default locale and matched against the three known
            // document types. Each type picks a number pattern and error text, the same pairs that
            // initFirstStep installs as watchers.
            val docType = (view?.findViewById<AppCompatSpinner>(
                ViewIds.spinner_document_type)?.selectedItem as String).lowercase(Locale.getDefault())
            when (docType) {
                "посвідка на проживання" ->
                    validatePattern(
                        view?.findViewById(ViewIds.et_doc_number),
                        view?.findViewById(ViewIds.til_doc_number),
                        ValidationPatterns.newPassportPattern,
                        getString(R.string.unvalidate_residence_permit)
                    )

                "внутрішній паспорт громадянина україни (паперовий)" ->
                    validatePattern(
                        view?.findViewById(ViewIds.et_doc_number),
                        view?.findViewById(ViewIds.til_doc_number),
                        ValidationPatterns.passportPattern,
                        getString(R.string.unvalidate_passport)
                    )

                "внутрішній паспорт громадянина україни (біометричний)" ->
                    validatePattern(
                        view?.findViewById(ViewIds.et_doc_number),
                        view?.findViewById(ViewIds.til_doc_number),
                        ValidationPatterns.ninePattern,
                        getString(R.string.unvalidate_passport_bio)
                    )

                else -> {
                    // A label with no pattern cannot be checked, so it counts as an error and is
                    // logged.
                    hasErrors = true
                    AppLogger.logValues(this, "Strange doc type $docType")
                }

            }
        }

        // Its return value is not used for an early return; any effect on hasErrors comes from the
        // helper itself.
        validateReferenceSpinner(
            view?.findViewById<AppCompatSpinner>(ViewIds.spinner_document_type),
            referenceSpinners?.documentTypes)

        // обидва поля перевіряються завжди, щоб показати всі помилки одразу
        if (validateNotEmpty(
                view?.findViewById(ViewIds.et_doc_issued_by),
                view?.findViewById<TextInputLayout>(ViewIds.til_doc_issued_by)
            ) or
            validateNotEmpty(
                view?.findViewById(ViewIds.et_doc_issued_date),
                view?.findViewById<TextInputLayout>(ViewIds.til_doc_issued_date)
            )) {
            return
        }

        // The date checks run only after both fields passed the empty check, since an empty issue
        // date would leave issuedDate at its creation time.
        if (validateDateNotPast(issuedDate,
                view?.findViewById(ViewIds.til_doc_issued_date))) {
            return
        }
        validateDateBeforeBirth(issuedDate,
            view?.findViewById(ViewIds.til_doc_issued_date))
    }

    /**
     * Inflates the layout without attaching it to the container; fields and listeners are set up
     * in initFirstStep, not here.
     */
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = inflater.inflate(
        R.layout.claim_third_user_docs, container,
        false
    )

    /**
     * Navigates only when validateFields left hasErrors false. Otherwise it stays on this step and
     * shows a general message, with the field errors already set by validation.
     */
    private fun proceedToNextStep() {
        validateFields()
        if (!hasErrors) {
            // The keyboard is hidden through the number field before navigation leaves this
            // screen.
            view?.findViewById<AppCompatEditText>(ViewIds.et_doc_number)?.let {
                hideKeyboard(it)
            }
            // The cast requires the host activity to be MainActivity; the navigation host
            // nav_pfu_fragment is looked up inside it.
            Navigation.findNavController(activity as MainActivity, R.id.nav_pfu_fragment).navigate(
                R.id.claim_step_four, null
            )
        }
        else {
            showMessage(getString(R.string.all_fields_should_be_correct))
        }
    }

    /**
     * Налаштовує поля документа та групи інвалідності і слухачі спінерів
     */
    override fun initFirstStep() {

        // Not focusable, so a tap runs the click listener and opens the picker instead of the
        // keyboard. The picker receives issuedDate and the layout that shows errors.
        view?.findViewById<AppCompatEditText>(ViewIds.et_doc_issued_date)?.isFocusable = false
        view?.findViewById<AppCompatEditText>(ViewIds.et_doc_issued_date)?.setOnClickListener {
            showDatePicker(
                view?.findViewById(
                    ViewIds.et_doc_issued_date),
                issuedDate,
                view?.findViewById<TextInputLayout>(ViewIds.til_doc_issued_date))
        }
        if (view?.findViewById<AppCompatEditText>(ViewIds.et_doc_issued_date) != null) {
            view?.findViewById<AppCompatEditText>(ViewIds.et_doc_issued_date)?.addTextChangedListener(
                ClearErrorWatcher(view?.findViewById(ViewIds.et_doc_issued_date),
                    view?.findViewById(ViewIds.til_doc_issued_date)) )
        }

        // дати інвалідності вибираються через діалог
        view?.findViewById<AppCompatEditText>(ViewIds.et_disability_from)?.isFocusable = false
        view?.findViewById<AppCompatEditText>(ViewIds.et_disability_from)?.setOnClickListener {
            showDatePicker(
                view?.findViewById(
                    ViewIds.et_disability_from), disabilityFrom,
                view?.findViewById<TextInputLayout>(ViewIds.til_disability_from))
        }
        if (view?.findViewById<AppCompatEditText>(ViewIds.et_disability_from) != null) {
            view?.findViewById<AppCompatEditText>(ViewIds.et_disability_from)?.addTextChangedListener(
                ClearErrorWatcher(view?.findViewById(ViewIds.et_disability_from),
                    view?.findViewById(ViewIds.til_disability_from)) )
        }

        view?.findViewById<AppCompatEditText>(ViewIds.et_disability_to)?.isFocusable = false
        view?.findViewById<AppCompatEditText>(ViewIds.et_disability_to)?.setOnClickListener {
            showDatePicker(
                view?.findViewById(
                    ViewIds.et_disability_to), disabilityTo,
                view?.findViewById<TextInputLayout>(ViewIds.til_disability_to),
                false)
        }

        // These fills need referenceSpinners, which onStart sets; while it is null the spinners
        // stay empty.
        referenceSpinners?.fillDocumentTypes(
            view?.findViewById<AppCompatSpinner>(ViewIds.spinner_document_type)
        )
        referenceSpinners?.fillGroups(
            view?.findViewById<AppCompatSpinner>(ViewIds.spinner_disability_group)
        )
        referenceSpinners?.fillSubGroups(
            view?.findViewById<AppCompatSpinner>(ViewIds.spinner_disability_subgroup)
        )

        // The demographic number is checked by its watcher on each edit against
        // oldPassportPattern; validateFields does not check it again.
        if (view?.findViewById<AppCompatEditText>(ViewIds.et_demographic_number) != null) {
            view?.findViewById<AppCompatEditText>(ViewIds.et_demographic_number)
                ?.addTextChangedListener(
                    ValidatingMaskWatcher(
                        requireView().findViewById(ViewIds.et_demographic_number),
                        view?.findViewById<TextInputLayout>(ViewIds.til_demographic_number),
                        ValidationPatterns.oldPassportPattern,
                        getString(R.string.unvalidate_eddr)
                    )
                )
        }

        // The subgroup and the disability dates start disabled, and only the group listener below
        // turns them on, for positions above 1.
        view?.findViewById<Spinner>(ViewIds.spinner_disability_subgroup)?.isEnabled = false
        view?.findViewById<TextInputLayout>(ViewIds.til_disability_from)?.isEnabled = false
        view?.findViewById<TextInputLayout>(ViewIds.til_disability_to)?.isEnabled = false

        view?.findViewById<Spinner>(ViewIds.spinner_disability_group)?.onItemSelectedListener =
            object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(
                    parent: AdapterView<*>?,
                    view: View?,
                    position: Int,
                    id: Long
                ) {
                    val spinner = this@StepThreeFragment.view?.findViewById<Spinner>(ViewIds.spinner_disability_group)
                    val tvGroupHintId = this@StepThreeFragment.view?.findViewById<TextView>(
                        ViewIds.tv_disability_group)

                    // The hint label shows only while the spinner is visible and an entry above
                    // position 0 is selected.
                    if (spinner != null && spinner.visibility == View.VISIBLE) {
                        // Check if a valid item is selected
                        if (position > 0) {
                            tvGroupHintId?.visibility = View.VISIBLE
                        } else {
                            tvGroupHintId?.visibility = View.GONE
                        }
                    } else {
                        tvGroupHintId?.visibility = View.GONE
                    }

                    // зробимо так, щоб текст в спінері завжди був кольору спінеру
                    (view as TextView?)?.setTextColor(
                        ContextCompat.getColor(activity as MainActivity, R.color.spinner_text_color))

                    // A position above 1 enables the disability inputs. Position 1 disables them
                    // and clears their text, Calendars and subgroup so no old period remains.
                    // Position 0 leaves the enabled state as it was.
                    if (position > 1) {
                        this@StepThreeFragment.view?.findViewById<Spinner>(ViewIds.spinner_disability_subgroup)?.isEnabled = true
                        this@StepThreeFragment.view?.findViewById<TextInputLayout>(ViewIds.til_disability_from)?.isEnabled = true
                        this@StepThreeFragment.view?.findViewById<TextInputLayout>(ViewIds.til_disability_to)?.isEnabled = true
                    } else if (position == 1) {
                        this@StepThreeFragment.view?.findViewById<Spinner>(ViewIds.spinner_disability_subgroup)?.isEnabled = false
                        this@StepThreeFragment.view?.findViewById<TextInputLayout>(ViewIds.til_disability_from)?.isEnabled = false
                        this@StepThreeFragment.view?.findViewById<TextInputLayout>(ViewIds.til_disability_to)?.isEnabled = false
                        this@StepThreeFragment.view?.findViewById<AppCompatEditText>(ViewIds.et_disability_from)?.setText("")
                        requireView().findViewById<AppCompatEditText>(ViewIds.et_disability_to).setText("")
                        // Reset to now, the same value the Calendars held at creation, since the
                        // cleared fields no longer show a date.
                        disabilityFrom.timeInMillis = Calendar.getInstance().timeInMillis
                        disabilityTo.timeInMillis = Calendar.getInstance().timeInMillis
                        this@StepThreeFragment.view?.findViewById<Spinner>(ViewIds.spinner_disability_subgroup)?.setSelection(
                            0
                        )
                    }
                }

                override fun onNothingSelected(parent: AdapterView<*>?) {

                }

            }

        view?.findViewById<Spinner>(ViewIds.spinner_disability_subgroup)?.onItemSelectedListener =
            object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(
                    parent: AdapterView<*>?,
                    view: View?,
                    position: Int,
                    id: Long
                ) {

                    // зробимо так, щоб текст в спінері завжди був кольору спінеру
                    (view as TextView?)?.setTextColor(
                        ContextCompat.getColor(activity as MainActivity, R.color.spinner_text_color))

                    // Same hint rule as the group spinner; selecting a subgroup enables and clears
                    // nothing.
                    val spinner = this@StepThreeFragment.view?.findViewById<Spinner>(
                        ViewIds.spinner_disability_subgroup)
                    val tvSubgroupHintId = this@StepThreeFragment.view?.findViewById<TextView>(
                        ViewIds.tv_disability_subgroup)

                    if (spinner != null && spinner.visibility == View.VISIBLE) {
                        // Check if a valid item is selected
                        if (position > 0) {
                            tvSubgroupHintId?.visibility = View.VISIBLE
                        } else {
                            tvSubgroupHintId?.visibility = View.GONE
                        }
                    } else {
                        tvSubgroupHintId?.visibility = View.GONE
                    }
                }

                override fun onNothingSelected(parent: AdapterView<*>?) {

                }

            }

        if (view?.findViewById<AppCompatEditText>(ViewIds.et_doc_issued_by) != null) {
            view?.findViewById<AppCompatEditText>(ViewIds.et_doc_issued_by)?.addTextChangedListener(
                ClearErrorWatcher(view?.findViewById(ViewIds.et_doc_issued_by),
                    view?.findViewById(ViewIds.til_doc_issued_by)) )
        }

        // The document number, issuer and issue date stay disabled until a document type at a
        // position other than 0 is chosen.
        view?.findViewById<TextInputLayout>(ViewIds.til_doc_number)?.isEnabled = false
        view?.findViewById<TextInputLayout>(ViewIds.til_doc_issued_by)?.isEnabled = false
        view?.findViewById<TextInputLayout>(ViewIds.til_doc_issued_date)?.isEnabled = false

        view?.findViewById<Spinner>(ViewIds.spinner_document_type)?.onItemSelectedListener =
            object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(
                    parent: AdapterView<*>?,
                    view: View?,
                    position: Int,
                    id: Long
                ) {

                    val spinner = this@StepThreeFragment.view?.findViewById<Spinner>(ViewIds.spinner_document_type)
                    val tvDocTypeHintId = this@StepThreeFragment.view?.findViewById<TextView>(
                        ViewIds.tv_document_type)

                    if (spinner != null && spinner.visibility == View.VISIBLE) {
                        // Check if a valid item is selected
                        if (position > 0) {
                            tvDocTypeHintId?.visibility = View.VISIBLE
                        } else {
                            tvDocTypeHintId?.visibility = View.GONE
                        }
                    } else {
                        tvDocTypeHintId?.visibility = View.GONE
                    }

                    // зробимо так, щоб текст в спінері завжди був кольору спінеру
                    (view as TextView?)?.setTextColor(
                        ContextCompat.getColor(activity as MainActivity, R.color.spinner_text_color))

                    // Any non-zero position enables the three document fields; then the type label
                    // picks the number pattern.
                    if (position != 0) {
                        (view as TextView?)?.setTextColor(
                            ContextCompat.getColor(activity as MainActivity, R.color.spinner_text_color))
                        this@StepThreeFragment.view?.findViewById<TextInputLayout>(ViewIds.til_doc_number)?.isEnabled = true
                        this@StepThreeFragment.view?.findViewById<TextInputLayout>(ViewIds.til_doc_issued_by)?.isEnabled = true
                        this@StepThreeFragment.view?.findViewById<TextInputLayout>(ViewIds.til_doc_issued_date)?.isEnabled = true

                        // Read by the listener's position rather than selectedItem; it is the same
                        // label that validateFields later matches.
                        val docType = (this@StepThreeFragment.view?.findViewById<Spinner>(
                            ViewIds.spinner_document_type)?.getItemAtPosition(position) as String).lowercase(
                            Locale.getDefault()
                        )
                        // номер документа перевіряється одразу і далі при кожній зміні
                        when (docType) {
                            "посвідка на проживання" -> {
                                val errorText = getString(R.string.unvalidate_residence_permit)
                                val pattern = ValidationPatterns.newPassportPattern
                                // Each selection builds a fresh watcher. Handing it to
                                // replaceDocNumberWatcher detaches the previous type's watcher, so
                                // only this pattern reacts to edits.
                                val watcher = PatternWatcher(
                                    this@StepThreeFragment.view?.findViewById(ViewIds.et_doc_number),
                                    this@StepThreeFragment.view?.findViewById(ViewIds.til_doc_number),
                                    pattern, errorText)
                                validatePattern(this@StepThreeFragment.view?.findViewById(ViewIds.et_doc_number),
                                    this@StepThreeFragment.view?.findViewById(ViewIds.til_doc_number),
                                    pattern, errorText)
                                replaceDocNumberWatcher(watcher)
                            }

                            "внутрішній паспорт громадянина україни (паперовий)" -> {
                                val errorText = getString(R.string.unvalidate_passport)
                                val pattern = ValidationPatterns.passportPattern
                                val watcher = PatternWatcher(
                                    this@StepThreeFragment.view?.findViewById(ViewIds.et_doc_number),
                                    this@StepThreeFragment.view?.findViewById(ViewIds.til_doc_number),
                                    pattern, errorText)
                                validatePattern(this@StepThreeFragment.view?.findViewById(ViewIds.et_doc_number),
                                    this@StepThreeFragment.view?.findViewById(ViewIds.til_doc_number),
                                    pattern, errorText)
                                replaceDocNumberWatcher(watcher)
                            }

                            "внутрішній паспорт громадянина україни (біометричний)" -> {
                                val errorText = getString(R.string.unvalidate_passport_bio)
                                val pattern = ValidationPatterns.ninePattern
                                val watcher = PatternWatcher(
                                    this@StepThreeFragment.view?.findViewById(ViewIds.et_doc_number),
                                    this@StepThreeFragment.view?.findViewById(ViewIds.til_doc_number),
                                    pattern, errorText)
                                validatePattern(this@StepThreeFragment.view?.findViewById(ViewIds.et_doc_number),
                                    this@StepThreeFragment.view?.findViewById(ViewIds.til_doc_number),
                                    pattern, errorText)
                                replaceDocNumberWatcher(watcher)
                            }

                            else -> {
                                // A label with no pattern installs no watcher, so the previous
                                // type's watcher, if any, stays attached. The label is logged and
                                // also reported as an exception carrying it.
                                AppLogger.logValues(this, "Strange doc type $docType")
                                AppUtils.logException(Exception(docType))
                            }
                        }

                    }
                }

                override fun onNothingSelected(parentView: AdapterView<*>) {

                }

            }
    }

    /**
     * Restores this step's views from claim. Spinner selections are found by matching stored ids
     * against the referenceSpinners entries. Stored yyyy-MM-dd dates are loaded into both the text
     * fields and the Calendar fields, so a later prepareData writes them back unchanged.
     */
    override fun initSecondStep() {
       val oldDocTypes = referenceSpinners?.documentTypes

       val docType = claim.documenttype
       val listOfDocTypes = view?.findViewById<AppCompatSpinner>(
           ViewIds.spinner_document_type)
       if (docType != null) {
           val adapterItemsCount = listOfDocTypes?.adapter?.count ?: 0
           // The entry's index in the map is used as the spinner position, so this relies on the
           // map iterating in the same order as the adapter's items. Indices at or beyond the
           // adapter count are skipped, and if several entries match, the last one wins.
           oldDocTypes?.entries?.forEachIndexed { index, entry ->
               val id = entry.value?.id ?: "-100"
               if (id == docType && index < adapterItemsCount) {
                   listOfDocTypes?.setSelection(index)
               }
           }
       }

       view?.findViewById<AppCompatEditText>(ViewIds.et_doc_number)?.let {
           setText(it, claim.xpassserno)
       }

       view?.findViewById<AppCompatEditText>(ViewIds.et_doc_issued_by)?.let {
           setText(it, claim.xpassget)
       }

       val date = claim.xpassdt
       val oldIssuedDate = view?.findViewById<AppCompatEditText>(ViewIds.et_doc_issued_date)
       if (date != null) {
           // дата збережена як yyyy-MM-dd, а показується як dd/MM/yyyy
           val year = date.substring(0, 4).toInt()
           // The fixed offsets expect exactly the yyyy-MM-dd form that prepareData writes.
           // Example: "2020-03-05" gives year 2020, month 3 and day 5, and is shown as 05/03/2020.
           val month = date.substring(5, 7).toInt()
           val day = date.substring(8, 10).toInt()
           val dayText = twoDigits(day)
           val mnt = twoDigits(month)
           oldIssuedDate?.setText("$dayText/$mnt/$year")
           // month - 1 because Calendar months start at 0, so March becomes 2. Hour and minute
           // keep the Calendar's existing values.
           issuedDate.set(year, month - 1, day)
       }

       // Group, subgroup and disability dates are restored only when a group was saved;
       // prepareData saves or clears them together.
       if (claim.xinvgroup != null) {
           val oldGroups = referenceSpinners?.groups
           val inv = claim.xinvgroup
           val groupsSpinner = view?.findViewById<AppCompatSpinner>(ViewIds.spinner_disability_group)
           if (inv != null) {
               val adapterItemsCount = groupsSpinner?.adapter?.count ?: 0
               oldGroups?.entries?.forEachIndexed { index, entry ->
                   val id = entry.value?.id ?: "-100"
                   if (id == inv && index < adapterItemsCount) {
                       groupsSpinner?.setSelection(index)
                   }
               }
           }



           // The subgroup uses the same index-as-position matching as the document type and group.
           val oldSubGroups = referenceSpinners?.subGroups
           val subInv = claim.xinvsubgroup
           val subGroupsSpinner = view?.findViewById<AppCompatSpinner>(
               ViewIds.spinner_disability_subgroup)
           if (subInv != null) {
               val adapterItemsCount = subGroupsSpinner?.adapter?.count ?: 0
               oldSubGroups?.entries?.forEachIndexed { index, entry ->
                   val id = entry.value?.id ?: "-100"
                   if (id == subInv && index < adapterItemsCount) {
                       subGroupsSpinner?.setSelection(index)
                   }
               }
           }



           // Same parsing and zero-based month adjustment as the issue date, applied to
           // disabilityFrom and below to disabilityTo.
           val gFrom = claim.xinvdtstart
           val oldDisabilityFrom = view?.findViewById<AppCompatEditText>(
               ViewIds.et_disability_from)
           if (gFrom != null) {
               val year = gFrom.substring(0, 4).toInt()
               val month = gFrom.substring(5, 7).toInt()
               val day = gFrom.substring(8, 10).toInt()
               val dayText = twoDigits(day)
               val mnt = twoDigits(month)
               oldDisabilityFrom?.setText("$dayText/$mnt/$year")
               disabilityFrom.set(year, month - 1, day)
           }


           val gTo = claim.xinvdtstop
           val oldDisabilityTo = view?.findViewById<AppCompatEditText>(
               ViewIds.et_disability_to)
           if (gTo != null) {
               val year = gTo.substring(0, 4).toInt()
               val month = gTo.substring(5, 7).toInt()
               val day = gTo.substring(8, 10).toInt()
               val dayText = twoDigits(day)
               val mnt = twoDigits(month)
               oldDisabilityTo?.setText("$dayText/$mnt/$year")
               disabilityTo.set(year, month - 1, day)
           }
       }

       view?.findViewById<AppCompatEditText>(ViewIds.et_demographic_number)?.let {
           setText(it, claim.xeddr)
       }
    }

    /**
     * The reference data is obtained and bound to this fragment before the base onStart runs.
     */
    override fun onStart() {
        // Requested from handlerProvider on each start and given a back reference to this fragment
        // through its view property.
        referenceSpinners = App.dagger.handlerProvider.get()
        referenceSpinners?.view = this
        super.onStart()
        // The continue button sits inside the footer_buttons container. prepareData runs first and
        // unconditionally, so the claim is stored even when proceedToNextStep then finds errors
        // and stays on this step.
        view?.findViewById<View>(ViewIds.footer_buttons)
            ?.findViewById<Button>(R.id.btn_continue)?.setOnClickListener {
                prepareData()
                proceedToNextStep()
            }
    }

    /**
     * The document number gets one pattern watcher at a time: the one for the type chosen last.
     */
    private fun replaceDocNumberWatcher(watcher: PatternWatcher) {
        val number = view?.findViewById<AppCompatEditText>(ViewIds.et_doc_number)
        // The old watcher comes off first; otherwise switching types would leave both patterns
        // validating each edit of the same field.
        docNumberWatcher?.let { number?.removeTextChangedListener(it) }
        // Kept so the next call can remove it.
        docNumberWatcher = watcher
        number?.addTextChangedListener(watcher)
    }
}
