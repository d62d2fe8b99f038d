package app.appeal.files

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatSpinner
import androidx.fragment.app.Fragment
import app.claim.state.AppUtils
import g.a.e.a_2
import o.w
import ua.gov.lanrodex.models.reception.appointment.OpfuItem

class OpfuItemLoadCallback(
    private val presenter: ReceptionFragment,
    private val header: String,
    private val spinner: AppCompatSpinner?
): a_2<w<List<OpfuItem>>?>() {

    override fun a(response: w<List<OpfuItem>>?) {
        if (response != null && response.a()) {
            // The map is not cleared, so entries from earlier loads stay.
            presenter.opfuItems[header] = null

            response.b?.forEach {
                // Keyed by "code name"; equal keys overwrite each other.
                presenter.opfuItems["${it.code} ${it.name}"] = it
            }

            val view = presenter.view
            val values: ArrayList<String?> = ArrayList(presenter.opfuItems.keys)

            spinner?.let {
                AppUtils.setupSpinner(if (view is Fragment) view.requireActivity() else view as AppCompatActivity, it, values)
            }
        }
    }

    /**
     * Failures leave the spinner unchanged and show no message.
     */
    override fun a(e: Throwable?) {
    }
}
