/*
 * Holds the NorvaTro items list and resets it to an empty list on attach.
 */
package app.norvatro.list

import app.claim.ui2.Presenter
import app.claim.ui2.ViewContract
import ua.gov.lanrodex.models.norvatro.NorvaTroItem

class NorvaTroPresenter : Presenter<ViewContract>() {
    var items: List<NorvaTroItem>? = ArrayList()

    override fun attach() {
        items = ArrayList()
    }
}
