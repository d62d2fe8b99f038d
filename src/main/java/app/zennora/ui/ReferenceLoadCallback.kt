/*
 * Loads references into the presenter's offices map, keyed by name, and reports completion to an
 * optional callback as an empty string. On success it can also fill a service-center spinner for
 * selectedId. On any failure it shows a load-error message when a view is attached and calls
 * onError with an empty string.
 */
package app.zennora.ui

import android.widget.TextView
import androidx.appcompat.widget.AppCompatSpinner
import app.claim.state.ResultCallback
import common.ui.extensions.showMessage
import io.reactivex.observers.DisposableSingleObserver
import retrofit2.Response
import ua.gov.lanrodex.App
import ua.gov.lanrodex.R
import ua.gov.lanrodex.models.claim.Reference

class ReferenceLoadCallback : DisposableSingleObserver<Response<List<Reference>>> {

    private var presenter: ReferenceSpinnerPresenter
    private var selectedId: Int?
    private var spinner: AppCompatSpinner?
    private var view: TextView?
    private var callback: ResultCallback<String>?

    constructor(presenter: ReferenceSpinnerPresenter, selectedId: Int?, spinner: AppCompatSpinner?, view: TextView?, callback: ResultCallback<String>?) {
        this.presenter = presenter
        this.selectedId = selectedId
        this.spinner = spinner
        this.view = view
        this.callback = callback
    }

    override fun onSuccess(t: Response<List<Reference>>) {
        val response: Response<List<Reference>>? = t
        if (response != null) {
            if (response.isSuccessful) {
                val data = response.body()?.filter { it.isBlocked == false }
                data?.let {
                    // The map is cleared before it is refilled, so an empty filtered list leaves
                    // it empty. Items with a null name share the empty key, and a later duplicate
                    // name replaces an earlier one.
                    presenter.offices.clear()
                    if (!it.isEmpty()) {
                        for (office in it) {
                            if (office.isBlocked == false) presenter.offices[office.name.orEmpty()] = office
                        }
                    }

                    // Runs only when a selectedId was given; TerminalLoadCallback passes null
                    // here, so it only fills the map.
                    selectedId?.let {
                        presenter.populateServiceCenters(spinner, it, view)
                    }


                    // Success is reported even when no references remain after filtering.
                    callback?.onResult("")
                    return
                }
            }
        }
        presenter.view?.let { showMessage(it, App.getAppContext().getString(R.string.reference_load_error)) }
        callback?.onError("")
    }

    override fun onError(e: Throwable) {
        presenter.view?.let { showMessage(it, App.getAppContext().getString(R.string.reference_load_error)) }
        callback?.onError("")
    }
}
