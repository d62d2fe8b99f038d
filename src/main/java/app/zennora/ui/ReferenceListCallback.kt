package app.zennora.ui

import app.claim.state.ResultCallback
import ua.gov.lanrodex.App
import ua.gov.lanrodex.R
import ua.gov.lanrodex.models.claim.Reference

/**
 * Delivers the non-blocked references to the callback; an empty filtered list counts as an error.
 */
class ReferenceListCallback : g.a.e.a_2 {

    private var presenter: ReferenceSpinnerPresenter
    private var callback: ResultCallback<List<Reference>>

    constructor(presenter: ReferenceSpinnerPresenter, callback: ResultCallback<List<Reference>>) {
        this.presenter = presenter
        this.callback = callback
    }

    override fun a(t: Any?) {
        val response = t as o.w<List<Reference>>?
        if (response != null) {
            if (response.a()) {
                response.b?.let {
                    val newIt = it
                        .filter { it.isBlocked == false }
                    if (!newIt.isEmpty()) {
                        callback.onResult(newIt)
                    } else {
                        // Error text is built from two fields of the raw response joined without a
                        // separator.
                        callback.onError(response.a.h + response.a.g)
                    }
                    return
                }
            }
        }
        // A null or unsuccessful response or a null body falls through here: a message is shown
        // and the error reported.
        val message = App.getAppContext().getString(R.string.reference_load_error)
        presenter.view?.let { g.a.f.a_2.a(it, message) }
        callback.onError(response?.a?.h ?: message)
    }

    override fun a(e: Throwable) {
        val message = App.getAppContext().getString(R.string.reference_load_error)
        callback.onError(message)
        presenter.view?.let { g.a.f.a_2.a(it, message) }
    }
}
