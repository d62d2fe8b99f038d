/*
 * Holds Reference entries by string key in insertion order, and clears them whenever the store is
 * attached.
 */
package app.pelvelio

import app.claim.ui2.Presenter
import app.claim.ui2.ViewContract
import ua.gov.lanrodex.models.claim.Reference

class PelveLioStore : Presenter<ViewContract>() {
    val references: LinkedHashMap<String, Reference?> = LinkedHashMap()
    override fun attach() {
        references.clear()
    }

}
