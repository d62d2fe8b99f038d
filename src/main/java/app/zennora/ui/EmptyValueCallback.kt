/*
 * Forwards every outcome, result or error, to the owner's callback as an empty successful result,
 * dropping the value and message.
 */
package app.zennora.ui

import app.claim.state.ResultCallback

class EmptyValueCallback : ResultCallback<String> {

    private var owner: TerminalLoadCallback

    constructor(owner: TerminalLoadCallback) {
        this.owner = owner
    }

    override fun onResult(value: String) {
        owner.callback.onResult("")
    }

    override fun onError(errorMessage: String) {
        owner.callback.onResult("")
    }
}
