package app.claim.pdf

import android.app.DatePickerDialog
import android.widget.TextView
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatSpinner
import androidx.core.content.ContextCompat
import app.base.core.claim.ClaimStepFragment
import app.claim.state.SharedPrefUtils
import app.claim.ui.ClaimFileListType
import app.claim.ui2.BaseFragment
import app.vpp.response.BankDirectory
import com.google.android.material.textfield.TextInputLayout
import com.google.gson.Gson
import common.ui.extensions.twoDigits
import java.util.Calendar
import java.util.regex.Pattern
import ua.gov.lanrodex.App
import ua.gov.lanrodex.R
import ua.gov.lanrodex.models.claim.ClaimFile
import ua.gov.lanrodex.models.claim.Reference

/**
 * Base of the steps of the pension card (VPP) appeal. The form (a BankDirectory), the chosen card
 * type ("EPP" or "PPP") and the generated claim PDF live in the companion, so they outlive each
 * step's fragment; the form is saved in preferences under getPrefsKey() when a step pauses.
 */
abstract class AppealStepFragment : BaseFragment() {

    /** The card type of this appeal: "EPP" (e-card) or "PPP" (paper card). */
    val signType: String?
        get() = quaviNixType

    /**
     * Per fragment. The checks only ever set it to true; setFormErrors or
     * setSpinnerErrorVisibility(false) clear it before a new round.
     */
    private var formErrors = false

    /**
     * Starts at the moment the fragment is created.
     */
    private val calendar: Calendar = Calendar.getInstance()

    /** Sets the step's views up; called each time the step starts. */
    open fun initViews() {}

    open fun setupListeners() {}

    /** Fills the step's fields from the form. */
    open fun populateFields() {}

    /** Writes the step's fields into the form. */
    open fun saveFormData() {}

    open fun setupViews() {
        // Restored before the visibility update, so visibility follows the restored checkboxes.
        restoreCheckboxStates()
        updateAgreementVisibility()
    }

    open fun saveCheckboxStates() {}

    open fun restoreCheckboxStates() {}

    open fun updateAgreementVisibility() {}

    /** Shown once the appeal has been sent. */
    open fun showClaimDialog() {}

    override fun onStart() {
        super.onStart()
        // initViews runs before setupViews, so restored states land on views that are ready.
        initViews()
        setupViews()
    }

    override fun onPause() {
        super.onPause()
        // Fields and checkboxes are written into the form before it is serialised; otherwise the
        // latest edits would be lost.
        saveFormData()
        saveCheckboxStates()
        // With nothing in memory, getBankDirectory loads or creates a form, so a form is always
        // written.
        SharedPrefUtils.getInstance().putString(getPrefsKey(), Gson().toJson(getBankDirectory()))
    }

    /**
     * The presenter reports that its work is done: a form step refills its fields from the loaded
     * data, the sending step shows the result dialog.
     */
    override fun release() {
        populateFields()
        showClaimDialog()
    }

    fun getBankDirectory(): BankDirectory = bankDirectory()

    fun getClaimFile(): ClaimFile? = claimFile

    fun currentSignType(): String? = quaviNixType

    /** The files chosen in the attachments step, as saved there. */
    fun getAttachments(): List<ClaimFile> {
        // The key ClaimStepFragment saves under. A missing key gives "", which Gson parses to
        // null, so the result is an empty list.
        val json = SharedPrefUtils.getInstance().getString("FILES_SP_KEY" + claimType(), "")
        return Gson().fromJson<List<ClaimFile>?>(json, ClaimFileListType().type) ?: listOf()
    }

    /** The calendar behind the step's date picker (the birth date). */
    fun getCalendar(): Calendar = calendar

    open fun getDocumentNumber(): String? = getBankDirectory().documentNumber

    /**
     * Both getters read the same flag.
     */
    fun hasInvalidFields(): Boolean = formErrors

    fun hasFormErrors(): Boolean = formErrors

    fun setFormErrors(errors: Boolean) {
        formErrors = errors
    }

    /** Sets the error state of the step's checks; false clears it before a new check. */
    fun setSpinnerErrorVisibility(visible: Boolean) {
        formErrors = visible
    }

    /**
     * Checks that a real item (not the header at position 0) is chosen; otherwise the chosen
     * text turns red and the step has errors.
     */
    fun fillSpinner(spinner: AppCompatSpinner?, references: Map<String, Reference?>?) {
        // Position 0 is the header, so a position below 1 means nothing is chosen. A missing
        // spinner or empty references also count as errors. Nothing here clears the colour or the
        // flag.
        if (spinner == null || references.isNullOrEmpty() || spinner.selectedItemPosition < 1) {
            formErrors = true
            (spinner?.getChildAt(0) as TextView?)?.setTextColor(
                ContextCompat.getColor(App.appContext, R.color.soft_red)
            )
        }
    }

    /** True (and an error on the layout) when the field is empty. */
    fun validateText(text: AppCompatEditText?, layout: TextInputLayout?): Boolean {
        // Whitespace-only text counts as empty.
        if (text == null || text.text.isNullOrBlank()) {
            // A one-space error marks the field without showing a message.
            layout?.error = " "
            formErrors = true
            return true
        }
        // An empty error hides the marker.
        layout?.error = ""
        return false
    }

    /** True (and an error on the layout) unless the date is before today. */
    fun validateDate(date: Calendar, layout: TextInputLayout?): Boolean {
        val now = Calendar.getInstance()
        // Compares the year and then the day of the year, ignoring the time of day. If today is
        // day 70, day 69 passes, while day 70 and any later day fail.
        val isPast = date[Calendar.YEAR] < now[Calendar.YEAR] ||
                (date[Calendar.YEAR] == now[Calendar.YEAR] && date[Calendar.DAY_OF_YEAR] < now[Calendar.DAY_OF_YEAR])
        if (!isPast) {
            layout?.error = App.getAppContext().getString(R.string.wrong_date_choosen)
            formErrors = true
            return true
        }
        layout?.error = ""
        return false
    }

    fun validatePattern(text: AppCompatEditText?, layout: TextInputLayout?, pattern: Pattern, message: String) {
        // find() accepts a match anywhere in the text unless the pattern is anchored; null text is
        // checked as "".
        if (!pattern.matcher(text?.text ?: "").find()) {
            formErrors = true
            layout?.error = message
        } else {
            layout?.error = ""
        }
    }

    /** Picks a date into the field (dd/MM/yyyy) and the calendar; a date not in the past is an error. */
    fun showDatePicker(input: AppCompatEditText?, date: Calendar, layout: TextInputLayout?) {
        val dialog = DatePickerDialog(
            requireActivity(),
            { _, year, month, day ->
                date.set(year, month, day)
                // The picker's month is 0-based, hence the + 1.
                input?.setText("${day.twoDigits()}/${(month + 1).twoDigits()}/$year")
                // Validated at once, so the error shows as soon as a date is picked.
                validateDate(date, layout)
            },
            date[Calendar.YEAR],
            date[Calendar.MONTH],
            date[Calendar.DAY_OF_MONTH]
        )
        // Back and outside taps don't close the picker; only its buttons do.
        dialog.setCancelable(false)
        dialog.show()
    }

    companion object {
        /**
         * Static, shared by every step until clearClaim or the end of the process.
         */
        private var quaviNixType: String? = null
        private var bankDirectory: BankDirectory? = null
        private var claimFile: ClaimFile? = null

        @JvmStatic
        fun getQuaviNixType(): String? = quaviNixType

        @JvmStatic
        fun setQuaviNixType(type: String?) {
            quaviNixType = type
        }

        /** The appeal's card type, also the name of its folder and the suffix of its keys. */
        @JvmStatic
        fun claimType(): String = quaviNixType ?: ""

        /** The form of this appeal: the one in memory, else the saved one, else a new one. */
        @JvmStatic
        fun bankDirectory(): BankDirectory {
            val current = bankDirectory
            if (current != null) return current
            // With no saved draft, getString gives "", Gson gives null, and a new form is used.
            // Either way the form is then cached in memory.
            val saved = Gson().fromJson(SharedPrefUtils.getInstance().getString(getPrefsKey(), ""), BankDirectory::class.java)
            return (saved ?: BankDirectory()).also { bankDirectory = it }
        }

        /** The generated claim PDF, sent after the attachments. */
        @JvmStatic
        fun setClaimFile(file: ClaimFile?) {
            claimFile = file
        }

        /**
         * For the card type "EPP" the key is "VPP_APPEALEPP".
         */
        @JvmStatic
        fun getPrefsKey(): String = "VPP_APPEAL" + claimType()

        @JvmStatic
        fun getClaimId(): String = claimType()

        /** Drops the form, the chosen files and the claim PDF once the appeal is sent, and sets the card type. */
        @JvmStatic
        fun clearClaim(type: String?) {
            // Clears memory only; preference entries stay, and the next bankDirectory() reads the
            // draft saved for the new type.
            bankDirectory = null
            claimFile = null
            ClaimStepFragment.setChosenFiles(arrayListOf())
            quaviNixType = type
        }
    }
}
