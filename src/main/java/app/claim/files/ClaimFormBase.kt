/*
 * Base for the claim form fragments: it keeps the claim being edited, its files and the birth date
 * in companion-object state that every subclass shares, and supplies a date picker and field
 * validators that write error text into TextInputLayouts. On start it reads the claim back as JSON
 * from SharedPrefUtils under storageKey, then calls initFirstStep and initSecondStep. On pause it
 * calls prepareData so the subclass copies its inputs into claim, then writes claim back under the
 * same key. The validators only ever set hasErrors to true; none of the code here sets it back to
 * false.
 */
package app.claim.files

import android.app.DatePickerDialog
import android.widget.TextView
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatSpinner
import androidx.core.content.ContextCompat
import app.claim.state.SharedPrefUtils
import app.claim.ui2.BaseFragment
import com.google.android.material.textfield.TextInputLayout
import com.google.gson.Gson
import common.ui.extensions.CollectionUtils
import common.ui.extensions.twoDigits
import java.util.Calendar
import java.util.regex.Pattern
import ua.gov.lanrodex.App
import ua.gov.lanrodex.MainActivity
import ua.gov.lanrodex.R
import ua.gov.lanrodex.models.claim.BankBranch
import ua.gov.lanrodex.models.claim.Claim
import ua.gov.lanrodex.models.claim.ClaimFile
import ua.gov.lanrodex.models.claim.Reference

abstract class ClaimFormBase : BaseFragment() {

    abstract fun prepareData()

    /**
     * Opens a date dialog preset to date and writes the choice back into that same Calendar, so
     * the caller reads the result from date afterwards. The field text and the layout's error are
     * set in the callback, not returned. With notPast false, the today-or-later check is skipped
     * and only the birth date check runs.
     */
    fun showDatePicker(input: AppCompatEditText?, date: Calendar, inputLayout: TextInputLayout?, notPast: Boolean = true) {
        val dialog = DatePickerDialog(
            activity,
            DatePickerDialog.OnDateSetListener { _, year, m, d ->
                date[year, m] = d
                val dt = d.twoDigits()
                // Months are zero-based, so one is added for display: d = 5 and m = 2 produce
                // 05/03 followed by the year.
                val month = m.plus(1).twoDigits()
                input?.setText("$dt/$month/$year")

                val theMoment: Calendar = Calendar.getInstance()
                val chosenYear = date[Calendar.YEAR]
                val chosenMonth = date[Calendar.MONTH]
                val chosenDay = date[Calendar.DAY_OF_MONTH]

                val nowYear = theMoment[Calendar.YEAR]
                val nowMonth = theMoment[Calendar.MONTH]
                val nowDay = theMoment[Calendar.DAY_OF_MONTH]

                // Year, then month, then day are compared, so the time of day plays no part; today
                // itself does not count as past.
                val isPastDate = (chosenYear < nowYear) ||
                        ((chosenYear == nowYear) && (chosenMonth < nowMonth)) ||
                        ((chosenYear == nowYear) && (chosenMonth == nowMonth) && (chosenDay < nowDay))

                // With notPast set, a date of today or later is an error; the check against the
                // birth date then runs only when that first check passes.
                if (!isPastDate && notPast)
                    inputLayout?.error = activity?.getString(R.string.wrong_date_choosen)
                else {
                    // birthDate is the calendar that step two's birth date picker fills; until
                    // then it holds the time the companion object loaded.
                    val birthYear = birthDate[Calendar.YEAR]
                    val birthMonth = birthDate[Calendar.MONTH]
                    val birthDay = birthDate[Calendar.DAY_OF_MONTH]

                    // the chosen date may equal the birth date but not precede it
                    val isNotBeforeBirth = (birthYear < chosenYear) ||
                            ((birthYear == chosenYear) && (birthMonth < chosenMonth)) ||
                            ((birthYear == chosenYear) && (birthMonth == chosenMonth) && (birthDay <= chosenDay))

                    if (!isNotBeforeBirth)
                        inputLayout?.error = activity?.getString(R.string.date_before_birth_date)
                    else
                        inputLayout?.error = ""
                }
            },
            date[Calendar.YEAR],
            date[Calendar.MONTH],
            date[Calendar.DAY_OF_MONTH]
        )
        // Back presses and outside taps do not dismiss the dialog, so it closes only through its
        // own buttons.
        dialog.setCancelable(false)
        dialog.show()
    }

    override fun onPause() {
        super.onPause()
        // prepareData runs first so the subclass's current inputs are in claim before it is
        // serialised; a null storageKey falls back to the empty key.
        prepareData()
        val json = Gson().toJson(claim)
        SharedPrefUtils.instance.putString(storageKey ?: "", json)
    }

    override fun onStart() {
        super.onStart()
        // Gson returns null for the empty string that getString gives when nothing is stored, so a
        // fresh Claim is used then.
        claim = Gson().fromJson(SharedPrefUtils.instance.getString(storageKey ?: "", ""), Claim::class.java) ?: Claim()
        initFirstStep()
        initSecondStep()
        (activity as MainActivity).onEmptyUpdate()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        onReady()
    }

    abstract fun initFirstStep()

    abstract fun initSecondStep()

    /**
     * This state is shared by every ClaimFormBase subclass and lasts as long as the process, so
     * the claim, files and flags survive a switch between fragments.
     */
    companion object {
        var firstFile: ClaimFile? = null
        var lastFile: ClaimFile? = null
        var hasErrors = true
        var selectedIndex: Int? = null
        var claimCode: String? = null
        var claimNumber: String? = null
        var hasChanges = false
        var step: Int? = null

        @JvmStatic
        fun clearSelectedFiles() {
            ClaimFormBase.firstFile = null
            ClaimFormBase.lastFile = null
        }

        @JvmStatic
        fun isSpecialCode(): Boolean {
            // True only when claimCode is one of the listed codes; a null claimCode gives false.
            claimCode?.let {
                return it == "X230" ||
                            it == "X240" ||
                            it == "X550" ||
                            it == "X560" ||
                            it == "X580" ||
                            it == "DET_PART"

            }

            return false
        }

        var claim: Claim = Claim()
        var files: ArrayList<ClaimFile> = arrayListOf()
        // Declared val, so it is changed in place rather than replaced; showDatePicker and
        // validateDateBeforeBirth both read it.
        val birthDate: Calendar = Calendar.getInstance()
        var storageKey: String? = ""

        // Flags dates that are today or later
        @JvmStatic
        fun validateDateNotPast(date: Calendar, mParent: TextInputLayout?) : Boolean {
            // Returns true when it marks an error, the reverse of a pass flag; it takes its text
            // from App.appContext, so it needs no attached fragment.
            val theMoment: Calendar = Calendar.getInstance()
            val year    = date[Calendar.YEAR]
            val mounth  = date[Calendar.MONTH]
            val day     = date[Calendar.DAY_OF_MONTH]

            val nowYear     = theMoment[Calendar.YEAR]
            val nowMounth   = theMoment[Calendar.MONTH]
            val nowDay      = theMoment[Calendar.DAY_OF_MONTH]

            if (!(  (year < nowYear)  ||
                ((year == nowYear) && (mounth < nowMounth))   ||
                ((year == nowYear) && (mounth == nowMounth) && (day < nowDay))  ))
            {
                mParent?.error = App.appContext.getString(R.string.wrong_date_choosen)
                hasErrors = true
                return true
            }

            mParent?.error = ""
            return false
        }

        @JvmStatic
        fun validateNotEmpty(text: AppCompatEditText?, mParent: TextInputLayout?): Boolean {
            // A null field passes. An empty one gets a single-space error, which turns on the
            // error state with no visible message, while the empty string on the pass path clears
            // the error.
            if (null != text && CollectionUtils.isEmpty(text)) {
                mParent?.error = " "
                hasErrors = true
                return true
            }

            mParent?.error = ""
            return false
        }

        @JvmStatic
        fun validatePattern(text: AppCompatEditText?, mParent: TextInputLayout?, pattern: Pattern, message: String) {
            // find() accepts a match anywhere in the text unless the pattern is anchored; nothing
            // is returned, so the result shows only in hasErrors and the error text.
            if (!pattern.matcher(text?.text).find()) {
                hasErrors = true
                mParent?.error = message
            }
            else {
                mParent?.error = ""
            }
        }
    }

    /**
     * Any selection must be past position 0; a lower position, an empty or null list, or a null
     * spinner sets hasErrors. The spinner's first child view is tinted soft red, and no error text
     * is set.
     */
    fun validateReferenceSpinner(spinner: AppCompatSpinner?, list: LinkedHashMap<String, Reference?>?) {
        if (spinner != null) {
            if (list == null || list.isEmpty() || spinner.selectedItemPosition < 1) {
                hasErrors = true
                (spinner.getChildAt(0) as TextView?)?.setTextColor(
                    ContextCompat.getColor(
                        activity as MainActivity,
                        R.color.soft_red
                    )
                )
            }
        } else
            hasErrors = true
    }

    fun validateBranchSpinner(spinner: AppCompatSpinner?, list: LinkedHashMap<String, BankBranch?>?) {
        if (spinner != null) {
            // This reads as (list != null && list.isEmpty()) || position == 0, so a null list by
            // itself is no error here, unlike in validateReferenceSpinner.
            if (list != null && list.isEmpty() || spinner.selectedItemPosition == 0) {
                hasErrors = true
                (spinner.getChildAt(0) as TextView?)?.setTextColor(
                    ContextCompat.getColor(
                        activity as MainActivity,
                        R.color.soft_red
                    )
                )
            }
        } else
            hasErrors = true
    }

    /**
     * Returns true and marks an error unless the date is strictly after the birth date; the birth
     * date itself fails.
     */
    fun validateDateBeforeBirth(date: Calendar, mParent: TextInputLayout?): Boolean {
        // getString comes from the fragment, so this needs an attached fragment, unlike
        // validateDateNotPast, which uses App.appContext.
        val birthYear     = birthDate[Calendar.YEAR]
        val birthMounth   = birthDate[Calendar.MONTH]
        val birthDay      = birthDate[Calendar.DAY_OF_MONTH]

        val year    = date[Calendar.YEAR]
        val mounth  = date[Calendar.MONTH]
        val day     = date[Calendar.DAY_OF_MONTH]

        if (!(  (birthYear < year)  ||
            ((birthYear == year) && (birthMounth < mounth))   ||
            ((birthYear == year) && (birthMounth == mounth) && (birthDay < day))))
        {
            hasErrors = true
            mParent?.error = getString(R.string.date_before_birth_date)
            return true
        }

        mParent?.error = ""
        return false
    }
}
