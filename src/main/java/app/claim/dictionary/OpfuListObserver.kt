/*
 * Turns a list response into labelled spinner entries in presenter.listItems and fills the spinner
 * with the map's keys.
 */
package app.claim.dictionary

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatSpinner
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import app.claim.state.AppUtils
import io.reactivex.observers.DisposableSingleObserver
import retrofit2.Response
import ua.gov.lanrodex.models.reception.appointment.OpfuItem

class OpfuListObserver(private val presenter: ChangeUserDataPresenter,
                       private val header: String,
                       private val spinner: AppCompatSpinner?) : DisposableSingleObserver<Response<List<OpfuItem>>>() {

    override fun onSuccess(response: Response<List<OpfuItem>>) {
        if (response.isSuccessful) {
            // The header key goes in first. The map is not cleared here, so entries from earlier
            // calls stay until attach, and a key that already exists keeps its first position.
            presenter.listItems[header] = null
            // Each key is "<code> <name>", so an item with code 101 and name X appears as "101 X".
            // A null body adds only the header.
            response.body()?.forEach { item: OpfuItem ->
                if (item.id != 28000) {
                    presenter.listItems["${item.code} ${item.name}"] = item
                }
            }
            val view = presenter.view
            val list = ArrayList(presenter.listItems.map { it.key })
            if (spinner != null) {
                // The view is either a fragment or the activity itself
                val activity: FragmentActivity =
                        if (view is Fragment) view.requireActivity() else view as AppCompatActivity
                AppUtils.setupSpinner(activity, spinner, list)
            }
        }
    }

    /**
     * Errors are ignored, and the spinner keeps whatever it showed before.
     */
    override fun onError(e: Throwable) {}

}
