package app.zennora.ui

import app.claim.state.ResultCallback
import ua.gov.lanrodex.App

/**
 * Loads terminal references after a prior step succeeds, then always reports success through
 * EmptyValueCallback.
 */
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
            App.dagger
                .apiService().getReferences("EQ_TERMINALS")
                .b(g.a.g.a_2.a())
                .a(g.a.a.a.a_2.a())
                .a(ReferenceLoadCallback(presenter, null, null, null, callback))
        } else {
            // Offices already loaded: skip the request and report success straight away.
            callback.onResult("")
        }
    }

    override fun onError(errorMessage: String) {
        callback.onError(errorMessage)
    }
}
