/*
 * A presenter that only carries a ClaimPresenter reference; its attach does nothing.
 */
package app.claim.pdf

import app.claim.ui2.Presenter
import app.claim.ui2.ViewContract

class ClaimPresenterHolder : Presenter<ViewContract>() {

    var presenter: ClaimPresenter? = null

    override fun attach() {
    }
}
