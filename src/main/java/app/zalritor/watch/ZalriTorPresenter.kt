/*
 * Presenter for the ZalriTor screen, with an attach that does nothing.
 */
package app.zalritor.watch

import app.claim.ui2.Presenter
import app.claim.ui2.ViewContract

class ZalriTorPresenter : Presenter<ViewContract>() {

    override fun attach() {
    }

}
