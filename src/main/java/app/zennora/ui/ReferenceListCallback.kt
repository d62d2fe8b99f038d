/*
 * Turns a reference-list response into a ResultCallback outcome. Blocked items are dropped, a
 * non-empty remainder is delivered as the result, and every other case reports an error. A toast
 * is shown for failed requests and thrown errors, but not for an empty list.
 */
package app.zennora.ui

import app.claim.state.ResultCallback
import common.ui.extensions.showMessage
import io.reactivex.observers.DisposableSingleObserver
import retrofit2.Response
import ua.gov.lanrodex.App
import ua.gov.lanrodex.R
import ua.gov.lanrodex.models.claim.Reference

class ReferenceListCallback : DisposableSingleObserver<Response<List<Reference>>> {

    private var presenter: ReferenceSpinnerPresenter
    private var callback: ResultCallback<List<Reference>>

    constructor(presenter: ReferenceSpinnerPresenter, callback: ResultCallback<List<Reference>>) {
        this.presenter = presenter
        this.callback = callback
    }

    override fun onSuccess(t: Response<List<Reference>>) {
        val response: Response<List<Reference>>? = t
        if (response != null) {
            if (response.isSuccessful) {
                response.body()?.let {
                    val newIt = it
                        .filter { it.isBlocked == false }
                    if (!newIt.isEmpty()) {
                        callback.onResult(newIt)
                    } else {
                        // An empty filtered list is reported as the status message followed by the
                        // code; for example, "OK" and 200 give "OK200".
                        callback.onError(response.message() + response.code())
                    }
                    return
                }
            }
        }
        // Reached when the response is unsuccessful or has no body; the callback gets the HTTP
        // status message.
        val message = App.getContext().getString(R.string.reference_load_error)
        presenter.view?.let { showMessage(it, message) }
        callback.onError(response?.message() ?: message)
    }

    override fun onError(e: Throwable) {
        val message = App.getContext().getString(R.string.reference_load_error)
        callback.onError(message)
        presenter.view?.let { showMessage(it, message) }
    }
}
