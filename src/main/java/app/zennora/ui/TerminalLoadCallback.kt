/*
 * Runs after an earlier step. Errors from that step pass straight to the wrapped callback, while a
 * result starts the EQ_TERMINALS dictionary load when no offices are loaded yet. Either outcome of
 * that load reaches the wrapped callback as an empty result through EmptyValueCallback.
 */
package app.zennora.ui

import app.claim.state.ResultCallback
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import ua.gov.lanrodex.App

class TerminalLoadCallback : ResultCallback<String> {

    private var presenter: ReferenceSpinnerPresenter
    var callback: ResultCallback<String>

    constructor(presenter: ReferenceSpinnerPresenter, callback: ResultCallback<String>) {
        this.presenter = presenter
        this.callback = callback
    }

    override fun onResult(value: String) {
        val callback = EmptyValueCallback(this)
        // terminals are loaded only when the offices were not loaded yet
        if (presenter.offices.isEmpty()) {
            // The dictionary is fetched on the io scheduler and delivered on the main thread,
            // where ReferenceLoadCallback fills the presenter's offices.
            App.requireComponent()
                .createStorage().getDictionary("EQ_TERMINALS")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(ReferenceLoadCallback(presenter, null, null, null, callback))
        } else {
            callback.onResult("")
        }
    }

    override fun onError(errorMessage: String) {
        callback.onError(errorMessage)
    }
}
