/*
 * Fragment for the first step of the pension appeal: personal-data text fields, a date of birth
 * and two spinners for the PFU region and sex. onCreateView takes a presenter from
 * App.dagger.writerProvider, binds it to this fragment and starts the info and reference loads
 * before inflating the layout. initViews attaches listeners, then prefills each field from the
 * values saved for this step in getBankDirectory(), falling back to presenter.quaviNixInfo. The
 * continue button saves the form back into getBankDirectory() and moves to step two only when
 * validation leaves no invalid fields. getCalendar() holds the chosen birth date between the
 * picker, populateFields and saveFormData.
 */
package ua.gov.lanrodex.penscardappeal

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
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import app.claim.pdf.AppealStepFragment
import app.claim.pdf.ClaimPresenter
import app.vpp.response.BankDirectory
import app.claim.state.ValidationPatterns
import p.a.a.w.validation.ClearErrorWatcher
import p.a.a.w.validation.PatternWatcher
import app.claim.ui.ReferenceSpinner.selectByIntId
import common.ui.extensions.hideKeyboard
import common.ui.extensions.nonNullOrEmpty
import common.ui.extensions.setTextSafely
import common.ui.extensions.showMessage
import common.ui.extensions.twoDigits
import ua.gov.lanrodex.App
import ua.gov.lanrodex.MainActivity
import ua.gov.lanrodex.R
import ua.gov.lanrodex.models.claim.Reference

/**
 * Перший крок пенсійної апеляції (анкета заявника).
 */
class QuaviNixAppealStepOne : AppealStepFragment() {

    @JvmField
    var presenter: ClaimPresenter? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The presenter gets this fragment as its view before any load or fill call is made on it.
        presenter = App.dagger.writerProvider.get()
        presenter?.view = this
        presenter?.loadQuaviNixInfo()
        // The layout is not inflated yet, so no spinner can be passed here; setupListeners hands
        // the real region and sex spinners to the same fill methods.
        presenter?.fillOpfuSpinner(null)
        presenter?.fillSexSpinner(null)
        presenter?.fillBankSpinner(null)
        presenter?.loadReferences()
        presenter?.loadQuaviNixInfo()
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        return inflater.inflate(R.layout.pens_card_appeal_step_one, container, false)
    }

    /**
     * setupListeners runs first because it hands the spinners to the presenter to fill.
     * populateFields then selects items by index and skips any index not below the adapter's
     * count, which is 0 for an unfilled spinner.
     */
    override fun initViews() {
        setupListeners()
        populateFields()
    }

    override fun setupListeners() {
        presenter?.fillOpfuSpinner(view?.findViewById<AppCompatSpinner>(R.id.spinner_pfu_region))
        presenter?.fillSexSpinner(view?.findViewById<AppCompatSpinner>(R.id.spinner_sex))
        // With sign type "PPP" only the Latin-name input layout is hidden; its watcher is still
        // attached below and saveFormData still stores its text.
        val docType = signType
        if (docType == "PPP") {
            val tilLatin = view?.findViewById<com.google.android.material.textfield.TextInputLayout>(R.id.til_latin_name)
            tilLatin?.visibility = View.GONE
        }
        val etDate = view?.findViewById<AppCompatEditText>(R.id.et_date_of_birth)
        // The date field takes no focus, so tapping opens the date picker instead of a keyboard;
        // the picker starts from getCalendar(), the same calendar that saveFormData formats.
        etDate?.isFocusable = false
        etDate?.setOnClickListener {
            showDatePicker(
                etDate, getCalendar(),
                view?.findViewById<com.google.android.material.textfield.TextInputLayout>(R.id.til_date_of_birth)
            )
        }
        etDate?.let {
            it.addTextChangedListener(ClearErrorWatcher(
                etDate,
                view?.findViewById(R.id.til_date_of_birth)
            ))
        }
        // Last name uses the constructor's default for the final argument, while patronymic, Latin
        // name, phone and e-mail pass true. First name gets no watcher and is checked only by
        // validateText in validateFields.
        val etnameClaimant = view?.findViewById<AppCompatEditText>(R.id.et_last_name)
        etnameClaimant?.let { it ->
            val w = PatternWatcher(
                etnameClaimant,
                view?.findViewById(R.id.til_last_name),
                ValidationPatterns.CYRILLIC_NAME_PATTERN,
                getString(R.string.only_cyrillic_char)
            )
            it.addTextChangedListener(w)
        }
        val etPatronymic = view?.findViewById<AppCompatEditText>(R.id.et_patronymic)
        etPatronymic?.let { patronymic ->
            val w = PatternWatcher(
                patronymic,
                view?.findViewById(R.id.til_patronymic),
                ValidationPatterns.CYRILLIC_NAME_PATTERN,
                getString(R.string.only_cyrillic_char),
                true
            )
            patronymic.addTextChangedListener(w)
        }
        val etLatinName = view?.findViewById<AppCompatEditText>(R.id.et_latin_name)
        etLatinName?.let { latin ->
            val w = PatternWatcher(
                latin,
                view?.findViewById(R.id.til_latin_name),
                ValidationPatterns.LATIN_NAME_PATTERN,
                getString(R.string.only_latin_char),
                true
            )
            latin.addTextChangedListener(w)
        }
        val etPhone = view?.findViewById<AppCompatEditText>(R.id.et_phone_number)
        etPhone?.let { phone ->
            val w = PatternWatcher(
                phone,
                view?.findViewById(R.id.til_phone_number),
                ValidationPatterns.PHONE_PATTERN,
                getString(R.string.wrong_phone_number),
                true
            )
            phone.addTextChangedListener(w)
        }
        val etMail = view?.findViewById<AppCompatEditText>(R.id.et_mail)
        etMail?.let { mail ->
            val w = PatternWatcher(
                mail,
                view?.findViewById(R.id.til_mail),
                ValidationPatterns.EMAIL_PATTERN,
                getString(R.string.unvalidate_email),
                true
            )
            mail.addTextChangedListener(w)
        }
        val pfuSpinner = view?.findViewById<AppCompatSpinner>(R.id.spinner_pfu_region)
        // The listener is assigned inside post, so it is set only when the spinner's queued work
        // runs after this method returns, not during the initial fill and selection.
        pfuSpinner?.post {
            pfuSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(
                    adapter: AdapterView<*>?,
                    view: View?,
                    position: Int,
                    id: Long
                ) {
                    // The callback's view parameter is the selected row and shadows the fragment's
                    // view, so the fragment's spinner and label are looked up through
                    // this@QuaviNixAppealStepOne.
                    val spinnerPfuRegion = this@QuaviNixAppealStepOne.view?.findViewById<AppCompatSpinner>(R.id.spinner_pfu_region)
                    val tvAgency = this@QuaviNixAppealStepOne.view?.findViewById<TextView>(R.id.tv_pfu_region)
                    // Position 0 counts as no choice: at position 0 the tv_pfu_region label is
                    // hidden, while at position 3 it is shown if the spinner is visible.
                    tvAgency?.visibility = if (spinnerPfuRegion != null && spinnerPfuRegion.visibility == View.VISIBLE
                        && position > 0) View.VISIBLE else View.GONE
                    (view as TextView?)?.setTextColor(
                        ContextCompat.getColor(activity as MainActivity, R.color.spinner_text_color)
                    )
                    // The selected label is the key into presenter.opfuReferences. If it is found
                    // at position 3 with id "12", loadBranches(null, "12") runs; position 0 or a
                    // label missing from the map loads nothing.
                    val pfuRegion = pfuSpinner.getItemAtPosition(position) as? String
                    val key = pfuRegion?.let { presenter?.opfuReferences?.get(it)?.id }
                    if (key != null && position != 0) presenter?.loadBranches(null, key)
                }

                override fun onNothingSelected(adapter: AdapterView<*>?) {}
            }
        }
        val sexSpinner = view?.findViewById<AppCompatSpinner>(R.id.spinner_sex)
        sexSpinner?.post {
            sexSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(
                    adapter: AdapterView<*>?,
                    view: View?,
                    position: Int,
                    id: Long
                ) {
                    // Same label rule as the region spinner, but a sex choice starts no load.
                    val spinnerSex = this@QuaviNixAppealStepOne.view?.findViewById<AppCompatSpinner>(R.id.spinner_sex)
                    val tvSex = this@QuaviNixAppealStepOne.view?.findViewById<TextView>(R.id.tv_sex)
                    tvSex?.visibility = if (spinnerSex != null && spinnerSex.visibility == View.VISIBLE
                        && position > 0) View.VISIBLE else View.GONE
                    (view as TextView?)?.setTextColor(
                        ContextCompat.getColor(activity as MainActivity, R.color.spinner_text_color)
                    )
                }

                override fun onNothingSelected(adapter: AdapterView<*>?) {}
            }
        }
    }

    override fun populateFields() {
        var w: String?
        var listRef: Map<String, Reference?>?
        var listRefRegions: LinkedHashMap<String, Reference?>?
        val info: BankDirectory? = presenter?.quaviNixInfo
        // A date already saved for this step takes priority over the one from quaviNixInfo.
        if (getBankDirectory().dateOfBirth != null) {
            // A date saved by saveFormData has the form yyyy-MM-dd, and the substrings below read
            // it by fixed positions. For "1980-03-07" this gives year 1980, month 3 and day 7; the
            // field shows day/month/year, and the calendar gets month 2 because Calendar months
            // start at 0.
            w = getBankDirectory().dateOfBirth
            if (w != null) {
                val year = w.substring(0, 4).toInt()
                val month = w.substring(5, 7).toInt()
                val day = w.substring(8, 10).toInt()
                view?.findViewById<AppCompatEditText>(R.id.et_date_of_birth)?.setText(
                    "${twoDigits(day)}/${twoDigits(month)}/$year"
                )
                getCalendar().set(year, month - 1, day)
            }
        } else if (presenter?.quaviNixInfo?.dateOfBirth.orEmpty().length > 9) {
            // The fallback needs at least 10 characters in a form such as "1980-03-07T00:00:00".
            // It is parsed in the default time zone, and only its millis are copied into
            // getCalendar(). A shorter or null value leaves the field empty.
            getCalendar().timeInMillis = Calendar.getInstance().run {
                time = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").parse(presenter?.quaviNixInfo?.dateOfBirth.orEmpty())
                timeInMillis
            }
            view?.findViewById<AppCompatEditText>(R.id.et_date_of_birth)?.setText(
                "${twoDigits(getCalendar().get(Calendar.DAY_OF_MONTH))}/" +
                    "${twoDigits(getCalendar().get(Calendar.MONTH) + 1)}/" +
                    "${getCalendar().get(Calendar.YEAR)}"
            )
        }
        // Sex, region and text fields are filled only when quaviNixInfo is loaded. In each case, a
        // non-empty value saved for this step wins over the one in quaviNixInfo.
        if (info != null) {
            // Walks sexReferences in iteration order, counting positions, and selects the position
            // whose reference id equals the wanted sexId when that position is below the adapter
            // count. For example, with ids "1","2" and sexId "2", position 1 is selected. This
            // holds only if the adapter lists items in the map's order. A null reference compares
            // as "-100", and a later match overrides an earlier one.
            if (!getBankDirectory().sexId.isNullOrEmpty()) {
                listRef = presenter?.sexReferences
                w = getBankDirectory().sexId
                val spinnerSex = view?.findViewById<AppCompatSpinner>(R.id.spinner_sex)
                if (w != null) {
                    val count = spinnerSex?.adapter?.count ?: 0
                    var index = 0
                    listRef?.forEach { (_, value) ->
                        val vId = value?.id ?: "-100"
                        if (vId == w && index < count && spinnerSex != null) {
                            spinnerSex.setSelection(index)
                        }
                        index++
                    }
                }
            } else {
                listRef = presenter?.sexReferences
                w = info.sexId
                val spinnerSex = view?.findViewById<AppCompatSpinner>(R.id.spinner_sex)
                if (w != null) {
                    val gId = spinnerSex?.adapter?.count ?: 0
                    var index = 0
                    listRef?.forEach { (_, value) ->
                        val vId = value?.id ?: "-100"
                        if (vId == w && index < gId && spinnerSex != null) {
                            spinnerSex.setSelection(index)
                        }
                        index++
                    }
                }
            }
            // The sex label's visibility is set here directly, since the spinner listener is not
            // yet assigned when this runs.
            view?.findViewById<AppCompatSpinner>(R.id.spinner_sex).let { s ->
                val sex = s?.selectedItemPosition ?: 0
                val tvSex = view?.findViewById<TextView>(R.id.tv_sex)
                tvSex?.visibility = if (s != null && s.visibility == View.VISIBLE && sex > 0) View.VISIBLE else View.GONE
            }
            // If no region was saved for this step, the one from quaviNixInfo is selected.
            if (getBankDirectory().pfuRegionId == null) {
                // The LinkedHashMap copy keeps the entry order of opfuReferences; a null
                // opfuReferences passes null to selectByIntId.
                listRefRegions = presenter?.opfuReferences?.let { LinkedHashMap<String, Reference?>(it) }
                selectByIntId(
                    listRefRegions,
                    info.pfuRegionId,
                    view?.findViewById<AppCompatSpinner>(R.id.spinner_pfu_region)
                )
            } else {
                listRefRegions = presenter?.opfuReferences?.let { LinkedHashMap<String, Reference?>(it) }
                val region = getBankDirectory().pfuRegionId
                selectByIntId(
                    listRefRegions,
                    region,
                    view?.findViewById<AppCompatSpinner>(R.id.spinner_pfu_region)
                )
            }
            // Same visibility rule as the sex label: shown only for a visible spinner with a
            // selected position above 0.
            view?.findViewById<AppCompatSpinner>(R.id.spinner_pfu_region).let { s ->
                val region = s?.selectedItemPosition ?: 0
                val tvRegion = view?.findViewById<TextView>(R.id.tv_pfu_region)
                tvRegion?.visibility = if (s != null && s.visibility == View.VISIBLE && region > 0) View.VISIBLE else View.GONE
            }
            w = getBankDirectory().lastName
            // An empty saved value counts as absent, so the quaviNixInfo value is used instead.
            if (w.isNullOrEmpty()) {
                view?.findViewById<AppCompatEditText>(R.id.et_last_name)?.setTextSafely(nonNullOrEmpty(info.lastName))
            } else {
                view?.findViewById<AppCompatEditText>(R.id.et_last_name)?.setTextSafely(w)
            }
            // First name, patronymic, Latin name, phone and e-mail follow the same rule as last
            // name, and nonNullOrEmpty is applied only to the quaviNixInfo values.
            w = getBankDirectory().firstName
            if (w.isNullOrEmpty()) {
                view?.findViewById<AppCompatEditText>(R.id.et_first_name)?.setTextSafely(nonNullOrEmpty(info.firstName))
            } else {
                view?.findViewById<AppCompatEditText>(R.id.et_first_name)?.setTextSafely(w)
            }
            w = getBankDirectory().patronymic
            if (w.isNullOrEmpty()) {
                view?.findViewById<AppCompatEditText>(R.id.et_patronymic)?.setTextSafely(nonNullOrEmpty(info.patronymic))
            } else {
                view?.findViewById<AppCompatEditText>(R.id.et_patronymic)?.setTextSafely(w)
            }
            w = getBankDirectory().latinName
            if (w.isNullOrEmpty()) {
                view?.findViewById<AppCompatEditText>(R.id.et_latin_name)?.setTextSafely(nonNullOrEmpty(info.latinName))
            } else {
                view?.findViewById<AppCompatEditText>(R.id.et_latin_name)?.setTextSafely(w)
            }
            w = getBankDirectory().phoneNumber
            if (w.isNullOrEmpty()) {
                view?.findViewById<AppCompatEditText>(R.id.et_phone_number)?.setTextSafely(nonNullOrEmpty(info.phoneNumber))
            } else {
                view?.findViewById<AppCompatEditText>(R.id.et_phone_number)?.setTextSafely(w)
            }
            w = getBankDirectory().email
            if (w.isNullOrEmpty()) {
                view?.findViewById<AppCompatEditText>(R.id.et_mail)?.setTextSafely(nonNullOrEmpty(info.email))
            } else {
                view?.findViewById<AppCompatEditText>(R.id.et_mail)?.setTextSafely(w)
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // Each onStart assigns the continue listener again. Saving runs before validation, so the
        // typed values are kept in getBankDirectory() even when validation fails and no navigation
        // happens.
        view?.findViewById<View>(R.id.footer_buttons)?.let { footer ->
            footer.findViewById<Button>(R.id.btn_continue)?.setOnClickListener {
                saveFormData()
                proceedToStepTwo()
            }
        }
    }

    override fun saveFormData() {
        val bd = getBankDirectory()
        var idx: String? = null
        // A label with no entry in opfuReferences sets pfuRegionId to null. An exception from the
        // cast or from toInt skips the assignment, so the earlier value stays.
        try {
            val pfuSpinner = view?.findViewById<AppCompatSpinner>(R.id.spinner_pfu_region)
            idx = pfuSpinner?.selectedItem as String?
            bd.pfuRegionId = presenter?.opfuReferences?.get(idx)?.id?.toInt()
        } catch (e: Exception) {
        }
        val sexSpinner = view?.findViewById<AppCompatSpinner>(R.id.spinner_sex)
        // sexId stores the reference id as it is, with no conversion; no selection or an unknown
        // label gives null.
        idx = sexSpinner?.selectedItem as String?
        bd.sexId = presenter?.sexReferences?.get(idx)?.id
        // Text values are stored as typed, empty strings included; populateFields treats an empty
        // saved value as absent.
        bd.firstName = view?.findViewById<AppCompatEditText>(R.id.et_first_name)?.text.toString()
        bd.lastName = view?.findViewById<AppCompatEditText>(R.id.et_last_name)?.text.toString()
        bd.patronymic = view?.findViewById<AppCompatEditText>(R.id.et_patronymic)?.text.toString()
        bd.latinName = view?.findViewById<AppCompatEditText>(R.id.et_latin_name)?.text.toString()
        bd.phoneNumber = view?.findViewById<AppCompatEditText>(R.id.et_phone_number)?.text.toString()
        bd.email = view?.findViewById<AppCompatEditText>(R.id.et_mail)?.text.toString()
        // The field's text only decides whether a date exists; the stored value comes from
        // getCalendar(). The formatter uses that calendar, so 7 March 1980 becomes "1980-03-07",
        // the form populateFields reads back.
        if ((view?.findViewById<AppCompatEditText>(R.id.et_date_of_birth)?.text?.length ?: 0) > 0) {
            val cal = getCalendar()
            bd.dateOfBirth = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).apply {
                calendar = cal
            }.format(cal.time)
        } else {
            getBankDirectory().dateOfBirth = null
        }
        bd.documentNumber = getDocumentNumber()
    }

    fun proceedToStepTwo() {
        // validateFields marks the problem fields, then hasInvalidFields decides. On success the
        // keyboard is hidden through the first-name field and the nav_pfu_fragment controller
        // opens step two; otherwise a message asks for all fields to be correct.
        validateFields()
        if (!hasInvalidFields()) {
            val firstName = view?.findViewById<AppCompatEditText>(R.id.et_first_name)
            if (firstName != null) hideKeyboard(firstName)
            activity?.let { a ->
                Navigation.findNavController(a, R.id.nav_pfu_fragment)
                    .navigate(R.id.claim_pension_card_step_two, null)
            }
        } else {
            showMessage(getString(R.string.all_fields_should_be_correct))
        }
    }

    fun validateFields() {
        // Spinner errors are reset first, then each spinner is passed to fillSpinner with its
        // reference map.
        setSpinnerErrorVisibility(false)
        fillSpinner(view?.findViewById(R.id.spinner_pfu_region), presenter?.opfuReferences)
        fillSpinner(view?.findViewById(R.id.spinner_sex), presenter?.sexReferences)
        // `or` evaluates both calls, so first and last name can both be marked in one pass. If
        // either returns true, the date and pattern checks below are skipped.
        if (validateText(
                view?.findViewById(R.id.et_first_name),
                view?.findViewById(R.id.til_first_name)
            ) or validateText(
                view?.findViewById(R.id.et_last_name),
                view?.findViewById(R.id.til_last_name)
            )
        ) {
            return
        }
        // The date is checked only after both names pass, and a true result skips the last-name
        // pattern check.
        if (validateDate(
                getCalendar(),
                view?.findViewById<com.google.android.material.textfield.TextInputLayout>(R.id.til_date_of_birth)
            )
        ) {
            return
        }
        // Of the patterned fields, only last name is checked here in every case. E-mail is checked
        // below only when it is non-empty, and patronymic, Latin name and phone get no pattern
        // check in this method.
        validatePattern(
            view?.findViewById<AppCompatEditText>(R.id.et_last_name),
            view?.findViewById<com.google.android.material.textfield.TextInputLayout>(R.id.til_last_name),
            ValidationPatterns.CYRILLIC_NAME_PATTERN,
            getString(R.string.only_cyrillic_char)
        )
        // A typed e-mail must be an address (the field may stay empty, as its watcher allows).
        val mail = view?.findViewById<AppCompatEditText>(R.id.et_mail)
        if (!mail?.text.isNullOrEmpty()) {
            validatePattern(mail, view?.findViewById(R.id.til_mail), ValidationPatterns.EMAIL_PATTERN, getString(R.string.unvalidate_email))
        }
    }

}
