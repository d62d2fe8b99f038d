/*
 * Rebuilds presenter.referenceList from a dictionary response. The header comes first, then the
 * "won't fill" label, then each reference under its name, and the keys fill the spinner. An
 * unsuccessful response, a null body or an error shows a load error and leaves the map and the
 * spinner unchanged.
 */
package app.claim.dictionary

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatSpinner
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import app.claim.state.AppUtils
import io.reactivex.observers.DisposableSingleObserver
import retrofit2.Response
import ua.gov.lanrodex.App
import ua.gov.lanrodex.R
import ua.gov.lanrodex.models.claim.Reference

class ReferenceSpinnerObserver(private val presenter: ChangeUserDataPresenter,
                               private val header: String,
                               private val spinner: AppCompatSpinner?) : DisposableSingleObserver<Response<List<Reference>>>() {

    override fun onSuccess(response: Response<List<Reference>>) {
        if (response.isSuccessful && response.body() != null) {
            val wontFillStr = App.getContext().getString(R.string.won_t_to_fill)
            // Unlike the OPFU observers, this one clears the map first, so each success replaces
            // the entries instead of adding to them.
            presenter.referenceList.clear()
            presenter.referenceList[header] = null
            presenter.referenceList[wontFillStr] = null
            for (reference in response.body()!!) {
                // Only an id equal to -1 is skipped. A null id gives null, which is not -1, so
                // that reference is kept.
                if (reference.id?.toInt() == -1) {
                    continue
                }
                // A null name becomes an empty key. A duplicate name overwrites the earlier
                // reference but keeps its position.
                presenter.referenceList[reference.name.orEmpty()] = reference
            }
            val view = presenter.view
            val list = ArrayList(presenter.referenceList.map { it.key })
            if (spinner != null) {
                // The view is either a fragment or the activity itself
                val activity: FragmentActivity =
                        if (view is Fragment) view.requireActivity() else view as AppCompatActivity
                AppUtils.setupSpinner(activity, spinner, list)
            }
        } else {
            presenter.view?.showMessage(
                    App.getContext().getString(R.string.reference_load_error))
        }
    }

    override fun onError(e: Throwable) {
        presenter.view?.showMessage(
                App.getContext().getString(R.string.reference_load_error))
    }
}
