/*
 * Keeps the disability list that DisabilityListCallback fills in, and resets it to an empty list
 * on attach.
 */
package app.disability

import app.claim.ui2.Presenter
import app.claim.ui2.ViewContract
import ua.gov.lanrodex.models.disabilitylist.DisabilityItem

class DisabilityListStore : Presenter<ViewContract>() {
    var items: List<DisabilityItem>? = mutableListOf()
    override fun attach() {
        items = mutableListOf()
    }
}
