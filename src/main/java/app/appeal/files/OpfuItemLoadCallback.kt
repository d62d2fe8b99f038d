/*
 * Fills a spinner with OpfuItem entries from an API response. A header key comes first, then one
 * key per item made of its code and name, and the map keys become the spinner's values.
 */
package app.appeal.files

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatSpinner
import androidx.fragment.app.Fragment
import app.appeal.state.AppUtils
import io.reactivex.observers.DisposableSingleObserver
import retrofit2.Response
import ua.gov.lanrodex.models.reception.appointment.OpfuItem

class OpfuItemLoadCallback(
    private val presenter: ReceptionFragment,
    private val header: String,
    private val spinner: AppCompatSpinner?
): DisposableSingleObserver<Response<List<OpfuItem>>?>() {

    override fun onSuccess(response: Response<List<OpfuItem>>?) {
        if (response != null && response.isSuccessful) {
            // The header maps to null, so it is listed without an item. Entries already in the map
            // are not removed.
            presenter.opfuItems[header] = null

            response.body()?.forEach {
                presenter.opfuItems["${it.code} ${it.name}"] = it
            }

            val view = presenter.view
            val values: ArrayList<String?> = ArrayList(presenter.opfuItems.keys)

            spinner?.let {
                // The activity comes from the view when the view is a fragment; otherwise the view
                // is cast to an activity.
                AppUtils.setupSpinner(if (view is Fragment) view.requireActivity() else view as AppCompatActivity, it, values)
            }
        }
    }

    override fun onError(e: Throwable) {
    }
}
