/*
 * Caches three reference lists and fills spinners from them. The first time, while its map is
 * empty, each setup method loads the list through ReferenceLoader with its reference code and
 * hint. Later calls fill the spinner straight from the cached keys. attach clears all three maps,
 * so the next setup call loads again.
 */
package app.claim.files

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatSpinner
import androidx.fragment.app.Fragment
import app.claim.ui.ReferenceLoader
import app.claim.state.AppUtils
import app.claim.ui2.Presenter
import app.claim.ui2.ViewContract
import ua.gov.lanrodex.App
import ua.gov.lanrodex.R
import ua.gov.lanrodex.models.claim.Reference

/**
 * Contains spinners for [is working, different pension reason, payment type]
 */
class ClaimReasonSpinners : Presenter<ViewContract>() {

	/**
	 * LinkedHashMap keeps insertion order, so the spinner shows entries in the order they were
	 * stored; the same holds for the two maps below.
	 */
	@JvmField
	val workingStatuses = LinkedHashMap<String, Reference?>()
	@JvmField
	val otherPensionReasons = LinkedHashMap<String, Reference?>()
	@JvmField
	val paymentTypes = LinkedHashMap<String, Reference?>()

	fun setupPaymentTypeSpinner(spinner: AppCompatSpinner?) {
		val hint = ua.gov.lanrodex.App.appContext.getString(R.string.payment_type_header)
		if (paymentTypes.isEmpty()) {
			ReferenceLoader.load(paymentTypes, "PAYMENT_TP", hint, spinner, view)
		} else {
			// Extracting spinner data
			val v = view
			// The keys, not the Reference values, become the spinner items.
			val data = ArrayList(paymentTypes.keys)
			// Fill spinner
			spinner?.let {
				// The host view is used through its activity when it is a Fragment, otherwise it
				// is cast to AppCompatActivity; a null spinner skips filling.
				AppUtils.helper.fillSpinner(if (v is Fragment) v.requireActivity() else (v as AppCompatActivity), spinner, data)
			}
		}
	}

	fun setupOtherPensionSpinner(spinner: AppCompatSpinner?) {
		val hint = ua.gov.lanrodex.App.appContext.getString(R.string.different_pension_reason_header)
		if (otherPensionReasons.isEmpty()) {
			ReferenceLoader.load(otherPensionReasons, "OTHER_PENS", hint, spinner, view)
		} else {
			// Extracting spinner data
			val v = view
			val data = ArrayList(otherPensionReasons.keys)
			// Fill spinner
			spinner?.let {
				AppUtils.helper.fillSpinner(if (v is Fragment) v.requireActivity() else (v as AppCompatActivity), spinner, data)
			}
		}
	}

	fun setupWorkingSpinner(spinner: AppCompatSpinner?) {
		val hint = ua.gov.lanrodex.App.appContext.getString(R.string.is_working_header)
		if (workingStatuses.isEmpty()) {
			ReferenceLoader.load(workingStatuses, "WORKING", hint, spinner, view)
		} else {
			// Extracting spinner data
			val v = view
			val data = ArrayList(workingStatuses.keys)
			// Fill spinner
			spinner?.let {
				AppUtils.helper.fillSpinner(if (v is Fragment) v.requireActivity() else (v as AppCompatActivity), spinner, data)
			}
		}
	}

	override fun attach() {
		// Clear the loaded reference data
		workingStatuses.clear()
		otherPensionReasons.clear()
		paymentTypes.clear()
	}

}
