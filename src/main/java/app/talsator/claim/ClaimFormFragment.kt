/*
 * Base fragment for claim form screens that validates text fields, spinners and dates, and marks
 * failures on their TextInputLayout or on the spinner text. All form fragments share one set of
 * companion state: the error flag, the current ClaimFile, the TalsaTorModel and the birth date.
 * Each check sets hasErrors to true on failure but never back to false, so a caller resets it with
 * setHasErrors(false) before a round of checks and reads getHasErrors afterwards. On pause, state
 * is saved and the model is written as JSON to shared preferences. On resume, views are set up
 * before state is restored, and MainActivity is told last.
 */
package app.talsator.claim

import android.app.DatePickerDialog
import android.widget.TextView
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatSpinner
import androidx.core.content.ContextCompat
import app.pension.claim.state.ClaimStateListener
import app.claim.state.SharedPrefUtils
import app.claim.ui2.BaseFragment
import com.google.android.material.textfield.TextInputLayout
import com.google.gson.Gson
import common.ui.extensions.CollectionUtils
import java.util.Calendar
import java.util.LinkedHashMap
import java.util.regex.Pattern
import ua.gov.lanrodex.App
import ua.gov.lanrodex.MainActivity
import ua.gov.lanrodex.R
import ua.gov.lanrodex.models.talsator.TalsaTorModel
import ua.gov.lanrodex.models.claim.BankBranch
import ua.gov.lanrodex.models.claim.ClaimFile

abstract class ClaimFormFragment : BaseFragment(), ClaimStateListener {
    
    companion object {
        /**
         * Lives in the companion, so every instance of every subclass shares it; one failing field
         * on any form keeps it true until setHasErrors resets it.
         */
        private var hasErrors: Boolean = false
        
        private var claimFile: ClaimFile? = null
        private var talsaTorModel: TalsaTorModel? = null
        /**
         * Holds the moment of class initialisation. The getter hands out this same mutable
         * Calendar, so a caller that changes it changes the birth date that every check compares
         * against.
         */
        private var birthDate: Calendar = Calendar.getInstance()
        
        fun getTalsaTorModel(): TalsaTorModel? {
            return talsaTorModel
        }
        
        fun getBirthDate(): Calendar {
            return birthDate
        }
        
        fun getHasErrors(): Boolean {
            return hasErrors
        }
        
        fun getClaimFile(): ClaimFile? {
            return claimFile
        }
        
        fun setTalsaTorModel(model: TalsaTorModel?) {
            talsaTorModel = model
        }
        
        fun setClaimFile(file: ClaimFile?) {
            claimFile = file
        }
        
        fun setHasErrors(hasErrors: Boolean) {
            // Qualified with Companion because the parameter shadows the field of the same name.
            Companion.hasErrors = hasErrors
        }
        
        fun getFileListKey(): String = "talsaTorModelFileListKey"
        
        fun getModelKey(): String = "talsaTorModelKey"
        
        // Compares only year, month and day of both dates
        private fun isBefore(firstDate: Calendar, secondDate: Calendar): Boolean {
            val firstYear = firstDate.get(Calendar.YEAR)
            val firstMonth = firstDate.get(Calendar.MONTH)
            val firstDay = firstDate.get(Calendar.DAY_OF_MONTH)
            val secondYear = secondDate.get(Calendar.YEAR)
            val secondMonth = secondDate.get(Calendar.MONTH)
            val secondDay = secondDate.get(Calendar.DAY_OF_MONTH)
            // Strict comparison that ignores the time of day: the same year, month and day give
            // false, and a second date one day later gives true.
            return firstYear < secondYear ||
                firstYear == secondYear && firstMonth < secondMonth ||
                firstYear == secondYear && firstMonth == secondMonth && firstDay < secondDay
        }
        
        // Compares only year, month and day of both dates
        private fun isSameOrBefore(firstDate: Calendar, secondDate: Calendar): Boolean {
            val firstYear = firstDate.get(Calendar.YEAR)
            val firstMonth = firstDate.get(Calendar.MONTH)
            val firstDay = firstDate.get(Calendar.DAY_OF_MONTH)
            val secondYear = secondDate.get(Calendar.YEAR)
            val secondMonth = secondDate.get(Calendar.MONTH)
            val secondDay = secondDate.get(Calendar.DAY_OF_MONTH)
            // Differs from isBefore only in the last comparison, so equal days give true.
            return firstYear < secondYear ||
                firstYear == secondYear && firstMonth < secondMonth ||
                firstYear == secondYear && firstMonth == secondMonth && firstDay <= secondDay
        }
    }
    
    override fun onPause() {
        super.onPause()
        saveState()
        
        // The shared model is stored as JSON under getModelKey; Gson writes a null model as the
        // text null.
        val claimJson = Gson().toJson(talsaTorModel)
        SharedPrefUtils.getInstance().putString(getModelKey(), claimJson)
    }
    
    override fun onResume() {
        super.onResume()
        initViews()
        restoreState()
        
        (activity as MainActivity).onClaimFormResumed()
    }
    
    /**
     * Returns true when the date is wrong, like the other checks. The date must fall strictly
     * after the birth day: a date on the birth day itself fails and sets hasErrors, while the next
     * day passes and clears the error with an empty string.
     */
    fun checkDateAfterBirth(date: Calendar,
                            dateInputLayout: TextInputLayout?): Boolean {
        val birthDate = getBirthDate()
        val isDateAfterBirth = isBefore(birthDate, date)
        
        when (isDateAfterBirth) {
            true -> {
                when (dateInputLayout) {
                    null     -> Unit
                    else     -> dateInputLayout.error = ""
                }
            }
            else -> {
                hasErrors = true
                when (dateInputLayout) {
                    null     -> Unit
                    else     -> dateInputLayout.error = getString(R.string.date_before_birth_date)
                }
            }
        }
        return !isDateAfterBirth
    }
    
    fun checkDateNotInFuture(date: Calendar,
                             dateInputLayout: TextInputLayout?): Boolean {
        // Because the comparison with today is strict, today's date counts as in the future:
        // isBefore gives false, the error text and hasErrors are set, and the method returns true.
        val today = Calendar.getInstance()
        
        val isBeforeToday = isBefore(date, today)
        return when (isBeforeToday) {
            true -> {
                when (dateInputLayout) {
                    null -> {
                        // Null is ok
                    }
                    else -> dateInputLayout.error = ""
                }
                false
            }
            else -> {
                when (dateInputLayout) {
                    null -> {
                        // Null is ok
                    }
                    else -> {
                        val errorText = App.getContext()
                            .getString(R.string.wrong_date_choosen)
                        dateInputLayout.error = errorText
                    }
                }
                hasErrors = true
                true
            }
        }
    }
    
    fun checkNotEmpty(editText: AppCompatEditText?,
                      editTextLayout: TextInputLayout?): Boolean {
        // A null edit text is treated as not empty and passes; the result is true when the field
        // is blank.
        val isEmpty = editText != null && CollectionUtils.hasBlankText(editText)
        
        return when (isEmpty) {
            true -> {
                // A single space is non-empty text, so the layout enters its error state with no
                // readable message; the empty string in the other branch clears the error.
                when (editTextLayout) {
                    null -> {
                        // Null is ok
                    }
                    else -> editTextLayout.error = " "
                }
                
                hasErrors = true
                true
            }
            else -> {
                when (editTextLayout) {
                    null -> {
                        // Null is ok
                    }
                    else -> editTextLayout.error = ""
                }
                
                false
            }
        }
    }
    
    /**
     * Returns nothing; a failed match only sets hasErrors and shows errorMessage.
     */
    fun checkPattern(editText: AppCompatEditText?,
                     editTextLayout: TextInputLayout?,
                     pattern: Pattern,
                     errorMessage: String) {
        val text = editText?.text
        
        // find() accepts a match anywhere in the text, so the pattern needs anchors if the whole
        // value has to match. A null edit text is matched as empty text.
        val matcher = pattern.matcher(text ?: "")
        val find = matcher.find()
        
        when (find) {
            true -> when (editTextLayout) {
                null -> {
                    // Null is ok
                }
                else -> editTextLayout.error = ""
            }
            
            else -> {
                hasErrors = true
                
                when (editTextLayout) {
                    null -> {
                        // Null is ok
                    }
                    else -> editTextLayout.error = errorMessage
                }
            }
        }
    }
    
    /**
     * A null spinner counts as an error without any colouring, and a null map is treated as empty
     * and fails too.
     */
    fun checkSpinnerSelected(addressSpinner: AppCompatSpinner?,
                             spinnerItemMap: LinkedHashMap<String, *>?) {
        when (addressSpinner) {
            null -> hasErrors = true
            else -> {
                
                val isEmpty: Boolean = spinnerItemMap?.isEmpty() ?: true
                // Position 0 and position -1, which is reported when nothing is selected, count as
                // unselected; any later position passes.
                val isSelected = addressSpinner.selectedItemPosition >= 1
                
                when {
                    isEmpty || !isSelected -> {
                        
                        hasErrors = true
                        
                        // Child 0 is the item view the spinner currently shows. Its text is turned
                        // red to mark the error and is not turned back here when a later check
                        // passes.
                        val textView: TextView? = addressSpinner.getChildAt(0) as TextView?
                        
                        when (textView) {
                            null -> {
                                // Null is ok
                            }
                            else -> {
                                val softRed = ContextCompat.getColor(activity as MainActivity, R.color.soft_red)
                                textView.setTextColor(softRed)
                            }
                        }
                    }
                }
            }
        }
    }
    
    fun checkBankBranchSpinner(bankBranchSpinner: AppCompatSpinner?,
                               bankBranchSpinnerItemMap: LinkedHashMap<String, BankBranch?>?) {
        when (bankBranchSpinner) {
            null -> {
                hasErrors = true
            }
            else -> {
                
                // Only position 0 counts as the default here, so -1 passes this test, and a null
                // map is treated as not empty, the opposite of checkSpinnerSelected.
                val isDefaultSelected = bankBranchSpinner.selectedItemPosition == 0
                val isEmpty: Boolean = bankBranchSpinnerItemMap?.isEmpty() ?: false
                
                when {
                    isEmpty || isDefaultSelected -> {
                        hasErrors = true
                        
                        val textView: TextView? = bankBranchSpinner.getChildAt(0) as TextView?
                        when (textView) {
                            null -> {
                                // Null is ok
                            }
                            else -> {
                                val softRed = ContextCompat.getColor(activity as MainActivity, R.color.soft_red)
                                textView.setTextColor(softRed)
                            }
                        }
                    }
                }
            }
        }
    }
    
    /**
     * Opens a date dialog at mutableDate. On confirmation, the chosen day is written into that
     * same Calendar and into the edit text as day/month/year, and then the error text is updated.
     * It only shows errors and never sets hasErrors.
     */
    fun showDatePicker(editText: AppCompatEditText?,
                       mutableDate: Calendar,
                       dateInputLayout: TextInputLayout?,
                       checkInFuture: Boolean) {
        val myDateListener = DatePickerDialog.OnDateSetListener { _, year, month, day ->
            mutableDate.set(year, month, day)
            
            // Day 7 and picker month 2 give 07 and 03 in the text.
            val dayString = CollectionUtils.twoDigits(day)
            val monthString = CollectionUtils.twoDigits(month + 1) // starts at zero
            
            editText?.setText("$dayString/$monthString/$year")
            
            // When date is chosen, check it against today and the birth date
            val today = Calendar.getInstance()
            
            // Today counts as future here, since not-before-today includes today.
            val isDateInFuture = !isBefore(mutableDate, today)
            
            when {
                // When checkInFuture is false, a future date goes on to the birth check; when it
                // is true and the date is in the future, the birth check is skipped.
                isDateInFuture && checkInFuture -> {
                    dateInputLayout?.error = activity?.getString(R.string.wrong_date_choosen)
                }
                else                            -> {
                    
                    val birthDate = getBirthDate()
                    
                    // Unlike checkDateAfterBirth, a date on the birth day itself is accepted here.
                    val afterBirthDate = isSameOrBefore(birthDate, mutableDate)
                    when (afterBirthDate) {
                        true -> when (dateInputLayout) {
                            
                            null     -> Unit
                            else     -> dateInputLayout.error = ""
                        }
                        else -> when (dateInputLayout) {
                            null     -> Unit
                            else     -> dateInputLayout.error = activity?.getString(R.string.date_before_birth_date)
                        }
                    }
                }
            }
        }
        
        // DATE is the same field as DAY_OF_MONTH, so the dialog opens on mutableDate's current
        // day.
        val datePickerDialog = DatePickerDialog(activity,
            myDateListener,
            mutableDate[Calendar.YEAR],
            mutableDate[Calendar.MONTH],
            mutableDate[Calendar.DATE])
        
        // Not cancelable, so the back key or a touch outside does not dismiss it; a dialog button
        // must be pressed.
        datePickerDialog.setCancelable(false)
        datePickerDialog.show()
    }
}
