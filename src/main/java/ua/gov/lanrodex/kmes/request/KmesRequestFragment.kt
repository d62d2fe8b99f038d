/*
 * Builds and checks a request form whose fields depend on the request type passed in the
 * arguments. "EMPINFO" adds two extra fields and their checks, and any other type hides them.
 * onActivityCreated wires the presenter, fills in the date and the type spinner, and attaches live
 * watchers. validateFields rechecks the fields and leaves the result in the shared hasErrors flag.
 * That flag starts true, so the form counts as invalid until it has been checked.
 */
package ua.gov.lanrodex.kmes.request

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatSpinner
import androidx.core.content.ContextCompat
import androidx.navigation.Navigation
import app.claim.state.ValidationPatterns
import app.claim.ui2.BaseFragment
import p.a.a.w.validation.ClearErrorWatcher
import p.a.a.w.validation.PatternListWatcher
import app.galleno.request.KmesRequestClickListener
import app.galleno.request.ReferenceSpinnerPresenter
import com.google.android.material.textfield.TextInputLayout
import kotlinx.android.synthetic.main.kmes_request_fragment.*
import ua.gov.lanrodex.App
import ua.gov.lanrodex.R
import ua.gov.lanrodex.kmes.KmesActivity
import ua.gov.lanrodex.models.claim.Reference
import common.ui.extensions.CollectionUtils
import java.util.Calendar
import java.util.regex.Pattern

class KmesRequestFragment : BaseFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.kmes_request_fragment, container, false)
    }

    var presenter: ReferenceSpinnerPresenter? = null

    fun validateFields() {
        // false means no error so far, and every failing check below sets it to true.
        hasErrors = false

        // Index 0 of the type spinner counts as no choice. A selected position of 0, or an empty
        // or missing reference map, fails the check and paints the shown item red.
        val spinnerPosition = 1
        val spinner: AppCompatSpinner? = spinner_kmes_type
        val references: LinkedHashMap<String, Reference?>? = presenter?.references

        if (spinner != null) {
            if (references.isNullOrEmpty() || spinner.selectedItemPosition < spinnerPosition) {
                hasErrors = true
                val selectedTextView = spinner.getChildAt(0) as TextView?
                selectedTextView?.setTextColor(ContextCompat.getColor((activity as KmesActivity), R.color.soft_red))
            }

        } else {
            // Without the spinner view the form cannot pass validation.
            hasErrors = true
        }

        // Matcher.find accepts a match anywhere in the text, so the field passes when either
        // pattern is found inside it, not only when the whole text matches.
        showFieldError(et_kmes_request_edrpou, til_kmes_request_edrpou, arrayListOf(ValidationPatterns.instance.eightDigitPattern, ValidationPatterns.instance.tenDigitPattern), getString(R.string.error_kmes_edrpou))

        // These checks mirror the fields made visible for EMPINFO in onActivityCreated; for other
        // types the hidden fields are skipped.
        if (requestType == "EMPINFO") {
            showFieldError(et_kmes_request_inn, til_kmes_request_inn, arrayListOf(ValidationPatterns.instance.passportCombinedPattern), getString(R.string.error_kmes_inn))
            checkEmpty(et_kmes_request_name, til_kmes_request_name)
        }
    }

    /**
     * Sets or clears the layout error using the patterns. It only ever sets hasErrors, never
     * resets it, so validateFields must clear the flag before calling it. An empty pattern list
     * always clears the error.
     */
    fun showFieldError(editText: AppCompatEditText?, inputLayout: TextInputLayout?, validationPatterns: ArrayList<Pattern>, errorText: String) {
        // the field is accepted when at least one of the patterns matches
        if (validationPatterns.isNotEmpty() && validationPatterns.none { it.matcher(editText?.text).find() }) {
            inputLayout?.error = errorText
            hasErrors = true
        } else {
            inputLayout?.error = ""
        }
    }

    /**
     * A single space is non-empty, so the layout enters its error state with no message text,
     * while an empty string clears it. Returns true when the field is empty; a null field counts
     * as not empty.
     */
    fun checkEmpty(editText: AppCompatEditText?, inputLayout: TextInputLayout?): Boolean {
        return if (editText != null && CollectionUtils.isEmpty(editText)) {
            inputLayout?.error = " "
            hasErrors = true
            true
        } else {
            inputLayout?.error = ""
            false
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The presenter gets this fragment as its view before populateSpinner is called with the
        // request type.
        presenter = App.dagger.configProvider.get()
        presenter?.view = this

        requestType = arguments?.getString("requestTypeKey")
        // The request is dated the day the screen is opened.
        calendar = Calendar.getInstance()

        val year = calendar.get(Calendar.YEAR)
        // Calendar.MONTH is zero-based, hence the +1. Day 5 of month index 2 gives "05/03/"
        // followed by the unpadded year.
        val month = calendar.get(Calendar.MONTH) + 1
        val day = CollectionUtils.twoDigits(calendar.get(Calendar.DAY_OF_MONTH))
        val monthStr = CollectionUtils.twoDigits(month)

        et_appeal_date?.setText("$day/$monthStr/$year")

        presenter?.populateSpinner(spinner_kmes_type, requestType)

        // For EMPINFO the INN field gets the same pattern check while typing as it does in
        // validateFields. The name field only has its error cleared on edit.
        if (requestType == "EMPINFO") {
            til_kmes_request_inn.visibility = View.VISIBLE
            til_kmes_request_name.visibility = View.VISIBLE
            et_kmes_request_inn?.addTextChangedListener(PatternListWatcher(et_kmes_request_inn, til_kmes_request_inn, arrayListOf(ValidationPatterns.instance.passportCombinedPattern), getString(R.string.error_kmes_inn)))
            et_kmes_request_name?.addTextChangedListener(ClearErrorWatcher(et_kmes_request_name, til_kmes_request_name))
        } else {
            til_kmes_request_inn.visibility = View.GONE
            til_kmes_request_name.visibility = View.GONE
        }

        et_kmes_request_edrpou?.addTextChangedListener(PatternListWatcher(et_kmes_request_edrpou, til_kmes_request_edrpou, arrayListOf(ValidationPatterns.instance.eightDigitPattern, ValidationPatterns.instance.tenDigitPattern), getString(R.string.error_kmes_edrpou)))

        btn_send?.setOnClickListener(KmesRequestClickListener(this))
    }

    /**
     * Shows the sent message, then follows the global action back to the main KMES destination.
     */
    override fun release() {
        CollectionUtils.showMessage(this, getString(R.string.kmes_request_sent))
        val navController = Navigation.findNavController((activity as KmesActivity), R.id.nav_kmes_fragment)
        navController.navigate(R.id.action_global_kmes_fragment, null)
    }

    companion object {
        /**
         * Static, so it outlives this fragment and is replaced each time the screen opens with new
         * arguments.
         */
        var requestType: String? = null
        // set to true once any field fails validation
        var hasErrors: Boolean = true
        /**
         * The request date: set to now each time the request screen is opened.
         */
        var calendar: Calendar = Calendar.getInstance()
    }
}
