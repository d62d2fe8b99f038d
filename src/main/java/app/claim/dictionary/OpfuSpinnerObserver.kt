/*
 * Fills presenter.opfuSpinner from a list response and shows the spinner only when that list has
 * entries. An unsuccessful, null or empty response, or an error, hides the spinner.
 */
package app.claim.dictionary

import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatSpinner
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import app.claim.state.AppUtils
import io.reactivex.observers.DisposableSingleObserver
import retrofit2.Response
import ua.gov.lanrodex.models.reception.appointment.OpfuItem

class OpfuSpinnerObserver(private val presenter: ChangeUserDataPresenter,
                          private val header: String,
                          private val spinner: AppCompatSpinner?) : DisposableSingleObserver<Response<List<OpfuItem>>>() {

    override fun onSuccess(response: Response<List<OpfuItem>>) {
        // The header is added only when there is at least one item, so the spinner never shows
        // only the header.
        if (response.isSuccessful && !response.body().isNullOrEmpty()) {
            // The map is not cleared here, so a second successful response adds to the earlier
            // entries.
            presenter.opfuSpinner[header] = null
            response.body()?.forEach { item: OpfuItem ->
                presenter.opfuSpinner["${item.code} ${item.name}"] = item
            }
            val view = presenter.view
            val list = ArrayList(presenter.opfuSpinner.map { it.key })
            if (spinner != null) {
                // The view is either a fragment or the activity itself
                val activity: FragmentActivity =
                        if (view is Fragment) view.requireActivity() else view as AppCompatActivity
                AppUtils.setupSpinner(activity, spinner, list)
            }
            spinner?.visibility = View.VISIBLE
        } else {
            spinner?.visibility = View.GONE
        }
    }

    override fun onError(e: Throwable) {
        spinner?.visibility = View.GONE
    }

}
