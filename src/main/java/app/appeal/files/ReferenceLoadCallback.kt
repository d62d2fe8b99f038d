/*
 * Loads references into the presenter's map and spinner. The map is cleared, a header key mapped
 * to null is added, and each reference that is not blocked is stored under its name. The map keys
 * become the spinner values, and the presenter is then asked to update the spinner. A failed call,
 * a null response or a missing body shows a load error message.
 */
package app.appeal.files

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatSpinner
import androidx.fragment.app.Fragment
import app.appeal.state.AppUtils
import io.reactivex.observers.DisposableSingleObserver
import retrofit2.Response
import ua.gov.lanrodex.App
import ua.gov.lanrodex.R
import ua.gov.lanrodex.models.claim.Reference

/**
 * Reference load callback, for api calls
 *
 * @property presenter presenter
 * @property header spinner header
 * @property spinner spinner to load
 * @constructor Creates new [ReferenceLoadCallback] instance
 */
class ReferenceLoadCallback(
    private val presenter: ReceptionFragment,
    private val header: String,
    private val spinner: AppCompatSpinner?
): DisposableSingleObserver<Response<List<Reference>>?>() {


    override fun onSuccess(response: Response<List<Reference>>?) {
        if (response != null && response.isSuccessful && response.body() != null) {
            presenter.referencesByCode.clear()
            presenter.referencesByCode[header] = null

            response.body()?.forEach {
                // Only references whose isBlocked equals false are kept, so a null flag is skipped
                // as well. References with the same name overwrite each other, and a null name
                // becomes an empty key.
                if (it.isBlocked == false)
                    presenter.referencesByCode[it.name.orEmpty()] = it
            }

            val view = presenter.view
            val values: ArrayList<String?> = ArrayList(presenter.referencesByCode.keys)

            spinner?.let {
                AppUtils.setupSpinner((if (view is Fragment) view.requireActivity() else view as AppCompatActivity), it, values)
            }
            presenter.updateSpinner(spinner)
        } else {
            presenter.view?.showMessage(App.getContext().getString(R.string.reference_load_error))
        }
    }

    override fun onError(e: Throwable) {
        presenter.view?.showMessage(App.getContext().getString(R.string.reference_load_error))
    }
}
