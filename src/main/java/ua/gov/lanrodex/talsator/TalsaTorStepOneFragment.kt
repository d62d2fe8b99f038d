/*
 * Runs the first step of a claim form: name, birth date, sex, nationality, and optional phone and
 * e-mail with consent checkboxes. loadModel reads the draft model stored as JSON in shared
 * preferences, creating and storing an empty one when none is found. It merges the presenter's
 * model into the draft once, then fills the views from the result. saveFormData copies the views
 * back into the current model. setupViews fills the spinners through the presenter before loading
 * the model, and proceedToNextStep moves to step two only after validateFields reports no errors.
 */
package ua.gov.lanrodex.talsator

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.navigation.Navigation
import app.talsator.claim.TalsaTorDataPresenter
import app.talsator.claim.ClaimFormFragment
import app.talsator.claim.DocumentAndCountrySpinners
import app.claim.ui.ReferenceSpinner.selectByIntId
import app.claim.state.SharedPrefUtils
import app.claim.state.ValidationPatterns
import app.logging.AppLogger
import p.a.a.w.validation.ClearErrorWatcher
import p.a.a.w.validation.PatternWatcher
import com.google.gson.Gson
import common.ui.extensions.CollectionUtils
import common.ui.extensions.twoDigits
import kotlinx.android.synthetic.main.auto_pens_step_one_fragment.*
import ua.gov.lanrodex.App
import ua.gov.lanrodex.MainActivity
import ua.gov.lanrodex.R
import ua.gov.lanrodex.models.talsator.TalsaTorModel
import java.text.SimpleDateFormat
import java.util.Locale

class TalsaTorStepOneFragment : ClaimFormFragment() {

    /**
     * Set in inject, which also registers this fragment as the presenter's view; every call
     * through it is null-safe, so before inject the spinner loading and merging simply do nothing.
     */
    var presenter: TalsaTorDataPresenter? = null
    /**
     * Loads document types and countries in setupViews; it is set in inject alongside the
     * presenter.
     */
    var helper: DocumentAndCountrySpinners? = null

    // Set once the server's data has been merged into the draft.
    private var serverDataMerged = false

    /**
     * validateFields clears and then recomputes the error flag, so getHasErrors reflects only this
     * pass. The footer is hidden before navigating, and the activity is cast to MainActivity to
     * find the nav host, which throws if another activity hosts the fragment.
     */
    fun proceedToNextStep() {
        validateFields()
        if (!getHasErrors()) {
            footer_buttons?.let { CollectionUtils.hide(it) }
            Navigation.findNavController(activity as MainActivity, R.id.nav_pfu_fragment)
                .navigate(R.id.auto_pens_step_two, null)
        } else {
            showMessage(getString(R.string.all_fields_should_be_correct))
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.auto_pens_step_one_fragment, container, false)

    override fun inject() {
        val appComponent = App.requireComponent()
        presenter = appComponent.timerProvider.get()
        helper = appComponent.clientProvider.get()
        appComponent.schedulerProvider.get()
        presenter?.view = this
        super.inject()
    }

    /**
     * Returns without doing anything when there is no current model, and writes only into that
     * in-memory object. The birth date is taken from the shared calendar, so 5 March 1990 becomes
     * "1990-03-05", which is the form loadModel parses back.
     */
    override fun saveFormData() {
        val data = getTalsaTorModel() ?: return
        data.vSTSURNAME = et_last_name?.text.toString()
        data.vSTNAME = et_first_name?.text.toString()
        data.vSTFATHER = et_patronymic?.text.toString()
        val dateFmt = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).apply {
            calendar = getBirthDate()
        }
        data.vSTBIRTHDAY = dateFmt.format(getBirthDate().time)

        // Phone and e-mail are kept only while their consent box is ticked. Unticking a box sets
        // the value to null, which also erases a value saved earlier.
        if (cb_phone_agreement?.isChecked == true) {
            data.xHASSMSINFORM = true
            data.vSTPHONE = et_phone_number?.text.toString()
        } else {
            data.xHASSMSINFORM = false
            data.vSTPHONE = null
        }
        if (cb_mail_agreement?.isChecked == true) {
            data.xHASEMAILINFORM = true
            data.vSTEMAIL = et_mail?.text.toString()
        } else {
            data.xHASEMAILINFORM = false
            data.vSTEMAIL = null
        }

        // The spinner's selected text is the lookup key. When nothing matches, the sex fields keep
        // their previous values. When the id is not numeric, the name is still stored but the old
        // id stays and the case is only logged.
        presenter?.sexItems?.let { sexItems ->
            val reference = sexItems[spinner_sex?.selectedItem as String?]
            if (reference != null) {
                data.vSTPISEXNAME = reference.name
                try {
                    data.vSTPISEXID = reference.id?.toInt()
                } catch (e: NumberFormatException) {
                    AppLogger.log(data, "NumberFormatException sex ${reference.id}")
                }
            }
        }
        // Same lookup as for sex, but the name is assigned after the try, so it is written whether
        // or not the id parses.
        presenter?.nationalityItems?.let { nationalityItems ->
            val reference = nationalityItems[spinner_nationality?.selectedItem as String?]
            if (reference != null) {
                try {
                    data.vSTPINTID = reference.id?.toInt()
                } catch (e: NumberFormatException) {
                    AppLogger.log(data, "NumberFormatException nationality ${reference.id}")
                }
                data.vSTPINTNAME = reference.name
            }
        }
    }

    /**
     * Resets the shared error flag first; each check below can only raise it, and
     * proceedToNextStep reads it afterwards. Name, surname, patronymic, sex and birth date are
     * required.
     */
    fun validateFields() {
        setHasErrors(false)
        checkNotEmpty(et_first_name, til_first_name)
        checkNotEmpty(et_last_name, til_last_name)
        checkNotEmpty(et_patronymic, til_patronymic)
        checkSpinnerSelected(spinner_sex, presenter?.sexItems)
        val isDateInFuture = checkDateNotInFuture(getBirthDate(), til_date_of_birth)
        if (isDateInFuture) return

        // Optional contact fields are only checked when filled in
        if (et_phone_number?.text?.isNotEmpty() == true) {
            checkPattern(
                et_phone_number,
                til_phone_number,
                ValidationPatterns.phonePattern,
                getString(R.string.wrong_phone_number)
            )
        }
        if (et_mail?.text?.isNotEmpty() == true) {
            checkPattern(
                et_mail,
                til_mail,
                ValidationPatterns.emailPattern,
                getString(R.string.unvalidate_email)
            )
        }
    }

    override fun setupViews() {
        // The continue button sits in the footer view rather than in this layout, so it is looked
        // up there; if the footer or button is missing, the click is never wired.
        footer_buttons?.findViewById<Button>(R.id.btn_continue)?.setOnClickListener { proceedToNextStep() }

        // Spinners are filled before loadTalsaTorModel so the stored ids can be matched to entries
        // when the model is shown.
        presenter?.loadSexes(spinner_sex)
        presenter?.loadNationalities(spinner_nationality)
        presenter?.loadTalsaTorModel()
        // Passing null to both loads is how this screen requests document types and countries.
        helper?.loadDocumentTypes(null)
        helper?.loadCountries(null)

        // Each required text field clears its error as soon as the user edits it, so a failed
        // validation does not stay visible after correction.
        et_last_name?.addTextChangedListener(
            ClearErrorWatcher(et_last_name, til_last_name)
        )
        et_first_name?.addTextChangedListener(
            ClearErrorWatcher(et_first_name, til_first_name)
        )
        et_patronymic?.addTextChangedListener(
            ClearErrorWatcher(et_patronymic, til_patronymic)
        )

        // Not focusable so the keyboard never opens; the date can only be set through the picker,
        // which writes into the same calendar that saveFormData and validateFields read.
        et_date_of_birth?.isFocusable = false
        et_date_of_birth?.setOnClickListener {
            showDatePicker(
                et_date_of_birth,
                getBirthDate(),
                til_date_of_birth,
                true
            )
        }
        et_date_of_birth
            ?.addTextChangedListener(
                ClearErrorWatcher(
                    et_date_of_birth,
                    til_date_of_birth
                )
            )

        // Phone and e-mail are also checked while typing, with the same patterns and messages
        // validateFields uses when the fields are not empty.
        et_phone_number?.addTextChangedListener(
            PatternWatcher(
                et_phone_number,
                til_phone_number,
                ValidationPatterns.phonePattern,
                getString(R.string.wrong_phone_number),
                true
            )
        )

        et_mail?.addTextChangedListener(
            PatternWatcher(
                et_mail,
                til_mail,
                ValidationPatterns.emailPattern,
                getString(R.string.unvalidate_email),
                true
            )
        )
        // Tapping anywhere on the row flips the checkbox; a missing checkbox is treated as
        // unchecked before flipping.
        ll_phone_agreement?.setOnClickListener {
            cb_phone_agreement?.isChecked = !(cb_phone_agreement?.isChecked ?: false)
        }
        ll_mail_agreement?.setOnClickListener {
            cb_mail_agreement?.isChecked = !(cb_mail_agreement?.isChecked ?: false)
        }
    }

    /**
     * A draft left by an earlier session is restored from preferences. When parsing yields no
     * model, a new one is created and saved immediately, so later reads under the same key find
     * it.
     */
    override fun loadModel() {
        setTalsaTorModel(Gson().fromJson(
            SharedPrefUtils.instance.getString("talsaTorModelKey", ""),
            TalsaTorModel::class.java
        ))
        if (getTalsaTorModel() == null) {
            setTalsaTorModel(TalsaTorModel())
            val json = Gson().toJson(getTalsaTorModel())
            SharedPrefUtils.instance.putString("talsaTorModelKey", json)
        }
        val model = getTalsaTorModel()
        if (model != null) {
            val presenterModel = presenter?.model
            // Only non-null presenter values override the draft. For example, a stored vSTNAME of
            // "A" stays when the presenter's vSTNAME is null, but is replaced when it holds "B".
            // The flag lasts as long as this fragment instance, so reloading through release does
            // not merge again.
            if (presenterModel != null) {
                // Copy every non-null field of the presenter's model into the stored one, once
                // for this screen, so edits made afterwards are not overwritten on return
                if (!serverDataMerged) with(presenterModel) {
                    vPPFILIACODE?.let { model.vPPFILIACODE = it }
                    vSTPINTID?.let { model.vSTPINTID = it }
                    vSTPIADRKT?.let { model.vSTPIADRKT = it }
                    vSTPIADRKTDS?.let { model.vSTPIADRKTDS = it }
                    vSTPIADRCN?.let { model.vSTPIADRCN = it }
                    vSTBANKACCOUNT?.let { model.vSTBANKACCOUNT = it }
                    vSTNAME?.let { model.vSTNAME = it }
                    vSTPIADRCOUNTRY?.let { model.vSTPIADRCOUNTRY = it }
                    xAGREE?.let { model.xAGREE = it }
                    vSTPIADRCT?.let { model.vSTPIADRCT = it }
                    vSTPIDCISSUEDWHO?.let { model.vSTPIDCISSUEDWHO = it }
                    vSTPIADBRG?.let { model.vSTPIADBRG = it }
                    xKNOW?.let { model.xKNOW = it }
                    vSTPIDCISSUEDDT?.let { model.vSTPIDCISSUEDDT = it }
                    vSTPIDCSERIAL?.let { model.vSTPIDCSERIAL = it }
                    vSTPIADHRG?.let { model.vSTPIADHRG = it }
                    vSTPINTNAME?.let { model.vSTPINTNAME = it }
                    vSTPIADRKTCT?.let { model.vSTPIADRKTCT = it }
                    vSTMOBILE?.let { model.vSTMOBILE = it }
                    vSTPIDCTYPE?.let { model.vSTPIDCTYPE = it }
                    vSTPIADRDISTRICT?.let { model.vSTPIADRDISTRICT = it }
                    vPPFBANKMIL?.let { model.vPPFBANKMIL = it }
                    vSTPIADRDS?.let { model.vSTPIADRDS = it }
                    vSTBIRTHDAY?.let { model.vSTBIRTHDAY = it }
                    vPPFILIAADR?.let { model.vPPFILIAADR = it }
                    vSTPIADHKTDS?.let { model.vSTPIADHKTDS = it }
                    vSTSURNAME?.let { model.vSTSURNAME = it }
                    vSTPIADHBUILDING?.let { model.vSTPIADHBUILDING = it }
                    xHASEMAILINFORM?.let { model.xHASEMAILINFORM = it }
                    rSTAPPEALDT?.let { model.rSTAPPEALDT = it }
                    vSTPIIPUNIQUE?.let { model.vSTPIIPUNIQUE = it }
                    vSTFATHER?.let { model.vSTFATHER = it }
                    vSTPIADRCITY?.let { model.vSTPIADRCITY = it }
                    vSTPIADBDS?.let { model.vSTPIADBDS = it }
                    vSTPIADRAPARTMENT?.let { model.vSTPIADRAPARTMENT = it }
                    vSTPIADRBLOCK?.let { model.vSTPIADRBLOCK = it }
                    vSTPIADHREGION?.let { model.vSTPIADHREGION = it }
                    rSTADDREQ?.let { model.rSTADDREQ = it }
                    vSTPIADRSTREET?.let { model.vSTPIADRSTREET = it }
                    vSTPIADHSTREET?.let { model.vSTPIADHSTREET = it }
                    vSTPIADHBLOCK?.let { model.vSTPIADHBLOCK = it }
                    vSTPAYMENTTP?.let { model.vSTPAYMENTTP = it }
                    vSTPIADHDISTRICT?.let { model.vSTPIADHDISTRICT = it }
                    vSTPIADRRG?.let { model.vSTPIADRRG = it }
                    vSTPIADHKT?.let { model.vSTPIADHKT = it }
                    vSTPIADBDISTRICT?.let { model.vSTPIADBDISTRICT = it }
                    vSTPIADHKTCT?.let { model.vSTPIADHKTCT = it }
                    vSTPIADHCN?.let { model.vSTPIADHCN = it }
                    vSTPIADRBUILDING?.let { model.vSTPIADRBUILDING = it }
                    vSTNUMIDENT?.let { model.vSTNUMIDENT = it }
                    vSTPIADHCOUNTRY?.let { model.vSTPIADHCOUNTRY = it }
                    vSTPIADHCT?.let { model.vSTPIADHCT = it }
                    xHASSMSINFORM?.let { model.xHASSMSINFORM = it }
                    vSTPIPIBLAT?.let { model.vSTPIPIBLAT = it }
                    vSTPIADBCT?.let { model.vSTPIADBCT = it }
                    vSTPIADRPOSTCODE?.let { model.vSTPIADRPOSTCODE = it }
                    vSTEMAIL?.let { model.vSTEMAIL = it }
                    vSTPIADHPOSTCODE?.let { model.vSTPIADHPOSTCODE = it }
                    vSTPIADBPOSTCODE?.let { model.vSTPIADBPOSTCODE = it }
                    vSTPIADBCN?.let { model.vSTPIADBCN = it }
                    vSTPIADRKTRG?.let { model.vSTPIADRKTRG = it }
                    vSTPHONE?.let { model.vSTPHONE = it }
                    vPPFILIANAME?.let { model.vPPFILIANAME = it }
                    vSTPIADBREGION?.let { model.vSTPIADBREGION = it }
                    vSTPISEXID?.let { model.vSTPISEXID = it }
                    vPPGBANKMIL?.let { model.vPPGBANKMIL = it }
                    vSTPIADHKTRG?.let { model.vSTPIADHKTRG = it }
                    vSTPIADHAPARTMENT?.let { model.vSTPIADHAPARTMENT = it }
                    vSTBANKINFO?.let { model.vSTBANKINFO = it }
                    vSTPIADRREGION?.let { model.vSTPIADRREGION = it }
                    vSTPIADHCITY?.let { model.vSTPIADHCITY = it }
                    vSTPIDCNUMBER?.let { model.vSTPIDCNUMBER = it }
                    vPPFILIAMFO?.let { model.vPPFILIAMFO = it }
                    vSTPIADHDS?.let { model.vSTPIADHDS = it }
                    vSTPIADBCITY?.let { model.vSTPIADBCITY = it }
                    vSTPIADBCOUNTRY?.let { model.vSTPIADBCOUNTRY = it }
                    vSTPISEXNAME?.let { model.vSTPISEXNAME = it }
                }
                serverDataMerged = true
                // The consent boxes are reset from the model whenever the presenter has a model,
                // even after the merge has run; a null flag counts as unticked.
                cb_phone_agreement?.isChecked = model.xHASSMSINFORM ?: false
                cb_mail_agreement?.isChecked = model.xHASEMAILINFORM ?: false
            }

            // Fields are filled on every load, whether or not a merge happened, so user edits
            // saved into the model reappear when the screen returns.
            CollectionUtils.setText(et_inn, model.vSTNUMIDENT)
            CollectionUtils.setText(et_social_insurance_code, model.vSTPIIPUNIQUE)
            CollectionUtils.setText(et_last_name, model.vSTSURNAME)
            CollectionUtils.setText(et_first_name, model.vSTNAME)
            CollectionUtils.setText(et_patronymic, model.vSTFATHER)
            CollectionUtils.setText(et_mail, model.vSTEMAIL)
            // saveFormData writes the field into vSTPHONE; the server's vSTMOBILE fills it when no
            // phone was saved.
            CollectionUtils.setText(et_phone_number, model.vSTPHONE ?: model.vSTMOBILE)
            // Stored as yyyy-MM-dd, shown as dd/MM/yyyy
            model.vSTBIRTHDAY?.let {
                // Fixed offsets expect exactly yyyy-MM-dd. For example, "1990-03-05" gives year
                // 1990, month 3 and day 5, shown as dd/MM/yyyy. A shorter string throws
                // StringIndexOutOfBoundsException, and non-digits throw NumberFormatException,
                // neither of which is caught here.
                val year = it.substring(0, 4).toInt()
                val month = it.substring(5, 7).toInt()
                val dayOfMonth = it.substring(8, 10).toInt()
                et_date_of_birth?.setText("${dayOfMonth.twoDigits()}/${month.twoDigits()}/$year")
                // Calendar months start at zero, so March (3) is stored as 2.
                getBirthDate().set(
                    year,
                    month - 1,
                    dayOfMonth
                )
            }

            // Matches the stored integer id against the presenter's sex entries to pick the
            // spinner row; this only works once loadSexes has filled both the items and the
            // spinner.
            selectByIntId(
                presenter?.sexItems,
                model.vSTPISEXID,
                spinner_sex
            )
            // The sex label shows only when the spinner exists, is visible and has a row past
            // position 0. Position 0, or a missing spinner, hides the label.
            spinner_sex.run {
                val position = spinner_sex?.selectedItemPosition ?: 0
                val tvSex = tv_sex
                if (this != null && visibility == View.VISIBLE) {
                    if (position > 0) {
                        tvSex?.visibility = View.VISIBLE
                    } else {
                        tvSex?.visibility = View.GONE
                    }
                } else {
                    tvSex?.visibility = View.GONE
                }
            }

            // Selects the nationality row by the stored vSTPINTID, relying on loadNationalities
            // having run in setupViews.
            selectByIntId(
                presenter?.nationalityItems,
                model.vSTPINTID,
                spinner_nationality
            )
            // Same label rule as for sex: the nationality label is visible only for a visible
            // spinner whose selection is past position 0.
            spinner_nationality.run {
                val position =
                    spinner_nationality?.selectedItemPosition ?: 0
                val tvNationality = tv_nationality
                if (this != null && this.visibility == View.VISIBLE) {
                    if (position > 0) {
                        tvNationality?.visibility = View.VISIBLE
                    } else {
                        tvNationality?.visibility = View.GONE
                    }
                } else {
                    tvNationality?.visibility = View.GONE
                }
            }
        }
    }

    /**
     * Reloads the model and refreshes the views from the stored draft. serverDataMerged is already
     * true after the first load, so the presenter's values are not merged again.
     */
    override fun release() {
        loadModel()
    }
}
