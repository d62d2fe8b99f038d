/*
 * Handles the submit button of the appointment fragment. It validates the form spinners through
 * the presenter, then converts their selections into ids and requests free reception slots.
 * Validation results accumulate in presenter.invalid, which is cleared first, and the result of
 * the request goes to ScheduleLoadObserver.
 */
package app.appointment.booking

import android.view.View
import androidx.appcompat.widget.AppCompatSpinner
import app.main.ViewIds
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import ua.gov.lanrodex.App
import ua.gov.lanrodex.R
import ua.gov.lanrodex.reception.appointment.AppointmentFragment

class SubmitClickListener(private val fragment: AppointmentFragment) : View.OnClickListener {

    override fun onClick(v: View) {
        val presenter = fragment.presenter
        // Cleared before the checks because validateSpinner only ever sets it.
        presenter?.invalid = false
        // The service center spinner is not validated, since it may be hidden.
        presenter?.validateSpinner(fragment.findView<AppCompatSpinner>(ViewIds.spinner_opfu), presenter.opfuItems)
        presenter?.validateSpinner(fragment.findView<AppCompatSpinner>(ViewIds.spinner_month), presenter.months)
        presenter?.validateSpinner(fragment.findView<AppCompatSpinner>(ViewIds.spinner_year), presenter.years)
        // After a schedule has loaded, the subject spinner is checked against themes instead of
        // subjects; the same choice is made below when reading its id.
        presenter?.validateSpinner(fragment.findView<AppCompatSpinner>(ViewIds.spinner_subject), if(fragment.scheduleLoaded) presenter.themes else presenter.subjects)

        val elOpfu = fragment.findView<AppCompatSpinner>(ViewIds.spinner_opfu)
        // An office spinner with no view or no selected item fails regardless of the earlier
        // checks, and a null presenter also counts as invalid.
        val invalid = if (elOpfu == null || elOpfu.selectedItem == null) {
            presenter?.invalid = true
            true
        } else presenter?.invalid ?: true

        if(invalid) {
            fragment.showMessage(fragment.getString(R.string.all_fields_should_be_correct))
        } else {
            val subjects = if(fragment.scheduleLoaded) presenter?.themes else presenter?.subjects
            val subjectId = fragment.selectedIdOf(fragment.findView<AppCompatSpinner>(ViewIds.spinner_subject), subjects)
            val serviceCenter = fragment.findView<AppCompatSpinner>(ViewIds.spinner_service_center)
            // A hidden spinner, meaning no centers were found for the office, sends null. The !!
            // requires the spinner view to exist.
            val serviceCenterId = if (serviceCenter!!.visibility == View.VISIBLE)
                fragment.selectedIdOf(fragment.findView<AppCompatSpinner>(ViewIds.spinner_service_center), presenter?.serviceCenters)
            else null
            val opfuItems = presenter?.opfuItems
            var opfuId = -1
            // The selected label is looked up in opfuItems. getValue throws if the label is
            // absent, and the header label maps to null, which gives -1.
            if (elOpfu != null && elOpfu.visibility == View.VISIBLE && opfuItems != null) {
                val opfuValue = "${(elOpfu.selectedItem as String)}"
                opfuId = opfuItems.getValue(opfuValue)?.id ?: -1
            }
            // Month and year ids are read the same way as the subject id, from their spinners and
            // the presenter's maps.
            val monthId = fragment.selectedIdOf(fragment.findView<AppCompatSpinner>(ViewIds.spinner_month), presenter?.months)
            val yearId = fragment.selectedIdOf(fragment.findView<AppCompatSpinner>(ViewIds.spinner_year), presenter?.years)

            if(presenter != null) {
                // Here showProgress runs before the request and hideProgress runs when it
                // finishes.
                presenter.view?.showProgress()
                App.requireComponent().api().getFreeReception(serviceCenterId, opfuId, subjectId, monthId, yearId)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(ScheduleLoadObserver(presenter))
            }
        }
    }
}
