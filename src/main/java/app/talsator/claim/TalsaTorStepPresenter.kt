/*
 * Presenter for a TalsaTor step that holds two settable references and does nothing on attach.
 */
package app.talsator.claim

import app.claim.ui2.Presenter
import app.claim.ui2.ViewContract

class TalsaTorStepPresenter : Presenter<ViewContract>() {
    var router: DocumentAndCountrySpinners? = null
    var dataStore: BankPresenter? = null

    override fun attach() {}
}
