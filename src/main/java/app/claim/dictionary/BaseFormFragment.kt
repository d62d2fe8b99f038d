/*
 * Base for the claim form steps. Each step keeps its data in the companion's shared model and
 * file: onStart loads them into the views, onPause writes the views back and saves the model to
 * prefs as JSON, and onDestroy drops them. Each check helper marks one field's error and sets the
 * shared validationFailed flag when the value fails, so a step can run several checks and then
 * test the flag once. The date checks compare year, month and day only, so the time of day never
 * matters.
 */
package app.claim.dictionary

import android.app.DatePickerDialog
import android.widget.TextView
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatSpinner
import app.claim.state.SharedPrefUtils
import app.claim.core.state.StateHolder
import app.claim.ui2.BaseFragment
import androidx.core.content.ContextCompat
import app.claim.state.AppUtils
import com.google.android.material.textfield.TextInputLayout
import com.google.gson.Gson
import common.ui.extensions.CollectionUtils
import ua.gov.lanrodex.MainActivity
import ua.gov.lanrodex.R
import ua.gov.lanrodex.App
import ua.gov.lanrodex.models.claim.ClaimFile
import ua.gov.lanrodex.models.claim.PersDataModel
import java.util.Calendar
import java.util.regex.Pattern

abstract class BaseFormFragment : BaseFragment(), StateHolder {

    companion object {
        /**
         * Shared by every form step. The checks below only ever set it to true; nothing in this
         * class sets it back to false.
         */
        var validationFailed = false

        /**
         * Kept in the companion so the model and file outlive a single fragment and pass between
         * steps until they are cleared.
         */
        var persDataModel: PersDataModel? = null
        var claimFile: ClaimFile? = null

        /**
         * Lower bound for the birth-date checks. It holds the current date and time from when the
         * companion is initialized until a step sets it.
         */
        var birthDate: Calendar = Calendar.getInstance()

        /**
         * Keys for the stored draft in SharedPrefUtils; onPause writes under userModelKey.
         */
        val fileListKey: String
            get() {
                return "changeUserModelFileListKey"
            }

        val userModelKey: String
            get() {
                return "changeUserModelKey"
            }
    }

    /**
     * Pulls the current field values into the model before persisting it, so the stored JSON
     * matches what is on screen.
     */
    override fun onPause() {
        super.onPause()
        updateModel()

        // If the model has already been cleared, Gson writes the text null under the key.
        Gson().toJson(persDataModel).let {
            SharedPrefUtils.instance().apply {
                putString(userModelKey, it)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Both fields live in the companion, so destroying one step also drops the model and file
        // for any other step still open.
        clearModel()
        clearFiles()

        (activity as? MainActivity)?.onFormStopped()
    }

    /** The step's fields go into the shared model. */
    override fun updateModel() {
        saveFormToModel()
    }

    /** Only the in-memory model is dropped; the draft stays in prefs. */
    override fun clearModel() {
        persDataModel = null
    }

    override fun clearFiles() {
        claimFile = null
    }

    /**
     * Flags failure when the spinner is null, its list is null or empty, or the selected position
     * is 0 or none (-1). For example, position 0 with a ten-entry list fails. On failure the shown
     * text turns red; the cast assumes the host is MainActivity.
     */
    fun markSpinnerError(spinner: AppCompatSpinner?, list: LinkedHashMap<String, *>?) {
        spinner?.let {
            if (list == null || list.isEmpty() || it.selectedItemPosition < 1) {
                validationFailed = true

                // If child 0 is null, failure is still flagged but no colour is set.
                val simpleSpinnerText = it.getChildAt(0) as TextView?
                simpleSpinnerText?.setTextColor((activity as MainActivity).let { activity ->
                    ContextCompat.getColor(activity, R.color.soft_red)
                })
            }
        } ?: run {
            validationFailed = true
        }
    }

    /**
     * Returns true, sets the wrong-date error and flags failure when choosenDate is today or
     * later. Returns false and empties the error when it is strictly earlier. For example, a
     * chosen day equal to today is not earlier, so the result is true.
     */
    fun checkDateNotInPast(choosenDate: Calendar, dateLayout: TextInputLayout?): Boolean {
        val todayDate = Calendar.getInstance()

        val choosenYear = choosenDate.get(Calendar.YEAR)
        val choosenMonth = choosenDate.get(Calendar.MONTH)
        val choosenDay = choosenDate.get(Calendar.DAY_OF_MONTH)

        val todayYear = todayDate.get(Calendar.YEAR)
        val todayMonth = todayDate.get(Calendar.MONTH)
        val todayDay = todayDate.get(Calendar.DAY_OF_MONTH)

        // Fields are compared from year down, so a year one below today's counts as earlier even
        // when its month is December.
        return if (choosenYear < todayYear
            || (choosenYear == todayYear && choosenMonth < todayMonth)
            || (choosenYear == todayYear && choosenMonth == todayMonth && choosenDay < todayDay)
        ) {
            dateLayout?.error = ""
            false
        } else {
            dateLayout?.error = App.getContext().getString(R.string.wrong_date_choosen)
            validationFailed = true
            true
        }
    }

    /**
     * Returns true and flags failure only when the edit text is non-null and hasBlankText reports
     * blank; a null edit text counts as not blank.
     */
    fun checkNotBlank(textEdit: AppCompatEditText?, textLayout: TextInputLayout?): Boolean {
        return if (textEdit?.let { CollectionUtils.hasBlankText(textEdit) } == true) {
            // A single space is a non-empty message, unlike the empty text used below to clear the
            // error.
            textLayout?.error = " "
            validationFailed = true
            true
        } else {
            textLayout?.error = ""
            false
        }
    }

    /**
     * Every pattern in ValidationPatterns is anchored at both ends, so find() here tests the whole
     * text. A mismatch shows errorMessage and flags failure; a match empties the error.
     */
    fun validateByPattern(editText: AppCompatEditText?,
                          errorLayout: TextInputLayout?,
                          pattern: Pattern,
                          errorMessage: String) {

        (!pattern.matcher(editText?.text).find())
            .takeIf { it }
            ?.let {
                validationFailed = true
                errorLayout?.error = errorMessage
            } ?: run {
            // Reached only when takeIf gives null, that is when the text matched, because the let
            // block yields Unit, which is not null.
            errorLayout?.error = ""
        }
    }

    /**
     * The picked date is written into choosenDate, so the caller's Calendar holds the result. The
     * dialog opens on that Calendar's current day.
     */
    fun showDatePicker(text: AppCompatEditText?, choosenDate: Calendar, errorLayout: TextInputLayout?, checkNotPast: Boolean) {
        val datePickerDialog = DatePickerDialog(
            requireActivity(),
                DatePickerDialog.OnDateSetListener { _, year, month, dayOfMonth ->
                    choosenDate.set(year, month, dayOfMonth)

                    val day = CollectionUtils.twoDigits(dayOfMonth)
                    // The listener's month is zero-based, so a month of 2 is passed on as 3.
                    val monthValue = CollectionUtils.twoDigits(month + 1)

                    text?.setText("$day/$monthValue/$year")

                    val todayDate = Calendar.getInstance()

                    val choosenYear = choosenDate.get(Calendar.YEAR)
                    val choosenMonth = choosenDate.get(Calendar.MONTH)
                    val choosenDay = choosenDate.get(Calendar.DAY_OF_MONTH)

                    val todayYear = todayDate.get(Calendar.YEAR)
                    val todayMonth = todayDate.get(Calendar.MONTH)
                    val todayDay = todayDate.get(Calendar.DAY_OF_MONTH)

                    val isBeforeToday = choosenYear < todayYear
                            || (choosenYear == todayYear && choosenMonth < todayMonth)
                            || (choosenYear == todayYear && choosenMonth == todayMonth && choosenDay < todayDay)

                    // With checkNotPast, a date of today or later gets the wrong-date error and
                    // skips the birth-date check; otherwise the date is checked against birthDate.
                    // Nothing in this listener sets validationFailed.
                    if (!isBeforeToday && checkNotPast) {
                        errorLayout?.error = activity?.getString(R.string.wrong_date_choosen)
                    } else {
                        val birthYear = birthDate.get(Calendar.YEAR)
                        val birthMonth = birthDate.get(Calendar.MONTH)
                        val birthDay = birthDate.get(Calendar.DAY_OF_MONTH)

                        // Here a date equal to the birth date is accepted
                        val isNotBeforeBirth = birthYear < choosenYear
                                || (birthYear == choosenYear && birthMonth < choosenMonth)
                                || (birthYear == choosenYear && birthMonth == choosenMonth && birthDay <= choosenDay)

                        if (isNotBeforeBirth) {
                            errorLayout?.error = ""
                        } else errorLayout?.error = activity?.getString(R.string.date_before_birth_date)
                    }
                },
                choosenDate[Calendar.YEAR],
                choosenDate[Calendar.MONTH],
                choosenDate[Calendar.DAY_OF_MONTH]
        )
        // Not cancelable, so the back key and taps outside do not dismiss the dialog.
        datePickerDialog.setCancelable(false)
        datePickerDialog.show()
    }

    /**
     * Returns false and clears the error only when choosenDate is a later day than birthDate. The
     * same day or an earlier one sets the error and flags failure, whereas the date picker accepts
     * the same day.
     */
    fun validateBirthDate(choosenDate: Calendar, dateLayout: TextInputLayout?): Boolean {
        val birthYear = birthDate.get(Calendar.YEAR)
        val birthMonth = birthDate.get(Calendar.MONTH)
        val birthDay = birthDate.get(Calendar.DAY_OF_MONTH)

        val choosenYear = choosenDate.get(Calendar.YEAR)
        val choosenMonth = choosenDate.get(Calendar.MONTH)
        val choosenDay = choosenDate.get(Calendar.DAY_OF_MONTH)

        return if (birthYear < choosenYear
            || (birthYear == choosenYear && birthMonth < choosenMonth)
            || (birthYear == choosenYear && birthMonth == choosenMonth && birthDay < choosenDay)
        ) {
            dateLayout?.error = ""
            false
        } else {
            dateLayout?.error = getString(R.string.date_before_birth_date)
            validationFailed = true
            true
        }
    }

    /**
     * Runs the form hooks each time the step starts: presenters first, then views and listeners,
     * then the model is loaded into the form.
     */
    override fun onStart() {
        super.onStart()
        onAttach()
        initDependencies()
        initViews()
        setupListeners()
        initListeners()
        loadFormFromModel()
        onReady()
    }

}
