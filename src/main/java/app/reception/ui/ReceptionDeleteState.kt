/*
 * Presenter whose view the delete observers report to; attach does nothing.
 */
package app.reception.ui

import app.claim.ui2.Presenter
import app.claim.ui2.ViewContract

class ReceptionDeleteState : Presenter<ViewContract>() {

    override fun attach() {
    }
}
