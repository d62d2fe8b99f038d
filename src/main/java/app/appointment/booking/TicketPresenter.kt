/*
 * Presenter whose view the dialog assigns; attaching does nothing.
 */
package app.appointment.booking

import app.claim.ui2.Presenter
import app.claim.ui2.ViewContract

class TicketPresenter : Presenter<ViewContract>() {

    override fun attach() {
    }
}
