/*
 * Base for fragments that edit a PelveLio document, declaring the setup, validation, submit and
 * date-restore steps that subclasses supply. Its companion object holds state shared by every
 * instance: the document, two calendars, the current title and the hasErrors flag that the
 * validation helpers raise. A month picker writes the chosen month into the caller's Calendar and
 * flags any date that is not before today.
 */
package app.pelvelio

import android.app.DatePickerDialog
import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatSpinner
import androidx.core.content.ContextCompat
import app.logging.AppLogger
import app.claim.ui2.BaseFragment
import com.google.android.material.textfield.TextInputLayout
import common.ui.extensions.CollectionUtils
import ua.gov.lanrodex.MainActivity
import ua.gov.lanrodex.R
import ua.gov.lanrodex.models.claim.pelvelio.PelveLio
import java.util.Calendar
import java.util.regex.Pattern

abstract class PelveLioBaseFragment: BaseFragment() {
    abstract fun setupViews()

    abstract fun validateFields()

    abstract fun submitDocument()

    abstract fun restoreDates()

    fun showDatePicker(editText: AppCompatEditText?, date: Calendar, layout: TextInputLayout?, startOfMonth: Boolean) {
        // The day the user picks is ignored, and only the year and month are used.
        val dialog = DatePickerDialog(requireActivity(), DatePickerDialog.OnDateSetListener { _, year, month, _ ->
            date.set(Calendar.DAY_OF_MONTH, 1)
            date.set(Calendar.YEAR, year)
            date.set(Calendar.MONTH, month)
            // For example, February of a non-leap year gives day 28 when startOfMonth is false.
            var dayOfMonth = if (startOfMonth) 1 else date.getActualMaximum(Calendar.DAY_OF_MONTH)
            date.set(year, month, dayOfMonth)
            val monthS = CollectionUtils.formatMonth(month + 1)
            val dateS = "$monthS/$year"
            editText?.setText(dateS)
            val anotherCalendar = Calendar.getInstance()
            val thisYear = date.get(Calendar.YEAR)
            val thisMonth = date.get(Calendar.MONTH)
            val thisDay = date.get(Calendar.DAY_OF_MONTH)
            val thatYear = anotherCalendar.get(Calendar.YEAR)
            val thatMonth = anotherCalendar.get(Calendar.MONTH)
            val thatDay = anotherCalendar.get(Calendar.DAY_OF_MONTH)
            // Only dates before today are accepted
            if (thisYear < thatYear || (thisYear == thatYear && thisMonth < thatMonth) ||
                    (thisYear == thatYear && thisMonth == thatMonth && thisDay < thatDay)) {
                // An empty string clears the error. For the current month, startOfMonth true gives
                // day 1, which passes unless today is the 1st, while false gives the last day,
                // which always fails.
                layout?.error = ""
            } else {
                layout?.error = activity?.getString(R.string.wrong_date_choosen)
            }
        },
                date.get(Calendar.YEAR),
                date.get(Calendar.MONTH),
                date.get(Calendar.DAY_OF_MONTH))
        dialog.setCancelable(false)
        dialog.show()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AppLogger.logValues(this, "onStart")
    }

    fun markSpinnerError(spinner: AppCompatSpinner?){
        // Position 0 is treated as nothing chosen, and only then is the shown selection tinted
        // red.
        if (spinner != null && spinner.selectedItemPosition == 0) {
            hasErrors = true
            val textview = spinner.getChildAt(0) as TextView?
            textview?.setTextColor(
                    ContextCompat.getColor(activity as MainActivity, R.color.soft_red))
        }
    }


    companion object {
        var currentTitle: String? = null
        fun logMessage(message: String?) {
        }

        fun validateNotEmpty(editText: AppCompatEditText?, til: TextInputLayout?) {
            if (editText != null && CollectionUtils.isEmpty(editText)) {
                // A single space is non-empty, so the layout shows its error state with no visible
                // text.
                til?.error = " "
                hasErrors = true
            } else {
                til?.error = ""
            }
        }

        /**
         * Starts true, and nothing in this class sets it to false.
         */
        var hasErrors = true
        val docTitles: ArrayList<String> = arrayListOf(
                "Довідка про доходи пенсіонера для субсидій",
                "Довідка про доходи пенсіонера",
                "Дані про нараховану заробітну плату",
                "Дані про нараховану заробітну плату в межах максимальної величини",
                "Дані про особливі умови праці")
        var pelveLio: PelveLio = PelveLio()
        fun validatePattern(
                editText: AppCompatEditText?,
                til: TextInputLayout?,
                pattern: Pattern,
                error: String) {
            // find() accepts a match anywhere in the text, so a whole-input check needs anchors in
            // the pattern.
            if (pattern.matcher(editText?.getText()).find()) {
                til?.error = ""
            } else {
                hasErrors = true
                til?.error = error
            }
        }
        val firstCalendar = Calendar.getInstance()
        val secondCalendar = Calendar.getInstance()
    }

    override fun onStart() {
        super.onStart()
        // Calls onReady after super.onStart every time the fragment starts.
        onReady()
    }
}
