/*
 * Holds the loaded reception records and the parsed server response time for the list.
 */
package app.reception.ui

import app.claim.ui2.Presenter
import app.claim.ui2.ViewContract
import ua.gov.lanrodex.models.reception.ReceptionItem
import java.util.ArrayList
import java.util.Calendar

/**
 * Список с записями на прием
 */
class ReceptionListModel : Presenter<ViewContract>() {
    var items: List<ReceptionItem>? = ArrayList()
    /**
     * Set from the response time once a load succeeds.
     */
    var calendar: Calendar? = null

    override fun attach() {
        // Each attach starts from an empty list.
        items = ArrayList()
    }
}
