/*
 * Holds the lookup maps and the personal data shared by the change-user-data screen.
 * OpfuListObserver, OpfuSpinnerObserver and ReferenceSpinnerObserver fill the maps, and
 * PersDataObserver sets persData. attach resets all of them.
 */
package app.claim.dictionary

import app.claim.ui2.Presenter
import app.claim.ui2.ViewContract
import ua.gov.lanrodex.models.claim.PersDataModel
import ua.gov.lanrodex.models.claim.Reference
import ua.gov.lanrodex.models.reception.appointment.OpfuItem

class ChangeUserDataPresenter : Presenter<ViewContract>() {
    val listItems: LinkedHashMap<String, OpfuItem?> = linkedMapOf()
    val referenceCache: LinkedHashMap<String, Reference?> = linkedMapOf()
    val referenceList: LinkedHashMap<String, Reference?> = linkedMapOf()
    val opfuSpinner: LinkedHashMap<String, OpfuItem?> = linkedMapOf()
    var persData: PersDataModel? = null

    override fun attach() {
        listItems.clear()
        referenceCache.clear()
        referenceList.clear()
        opfuSpinner.clear()
        persData = null
    }
}
