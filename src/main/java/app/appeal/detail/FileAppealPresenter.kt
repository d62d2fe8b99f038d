/*
 * A Presenter for ViewContract whose attach does nothing.
 */
package app.appeal.detail

import app.claim.ui2.Presenter
import app.claim.ui2.ViewContract

class FileAppealPresenter : Presenter<ViewContract>() {
    override fun attach() {
    }
}
