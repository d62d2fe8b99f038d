/*
 * Keeps four insertion-ordered maps of OPFU items and references, all emptied when the presenter
 * attaches, and sets up a user-type spinner from the stored login type. Under login type "F" the
 * spinner is locked, dimmed and moved to the position of the reference whose id is "F". Other
 * login types leave it enabled and fully opaque.
 */
package app.appeal.files

import androidx.appcompat.widget.AppCompatSpinner
import app.claim.state.SharedPrefUtils
import app.claim.ui2.Presenter
import app.claim.ui2.ViewContract
import ua.gov.lanrodex.models.claim.Reference
import ua.gov.lanrodex.models.reception.appointment.OpfuItem

class ReceptionFragment : Presenter<ViewContract>() {

    @JvmField val opfuItems = LinkedHashMap<String, OpfuItem?>()
    @JvmField val referenceCache = LinkedHashMap<String, Reference?>()
    /**
     * Iteration order matters here: updateSpinner uses each entry's position in this map as the
     * spinner position.
     */
    @JvmField val referencesByCode = LinkedHashMap<String, Reference?>()
    @JvmField val referencesByName = LinkedHashMap<String, Reference?>()

    /**
     * The presenter's view under the name the simple appeal form sets and reads.
     */
    var parent: ViewContract?
        get() = view
        set(value) {
            view = value
        }

    fun bindUserTypeSpinner(spinner: AppCompatSpinner?) = updateSpinner(spinner)

    override fun attach() {

        // Every map is emptied, so a re-attached presenter starts with no cached entries.
        opfuItems.clear()
        referenceCache.clear()
        referencesByCode.clear()
        referencesByName.clear()
    }

    fun updateSpinner(spinner: AppCompatSpinner?) {

        // A missing LOGIN_TYPE defaults to "F", so no stored value also takes the locked branch.
        if (SharedPrefUtils.getInstance().getString("LOGIN_TYPE", "F") == "F") {
            spinner?.isEnabled = false
            spinner?.alpha = 0.5f
            var selectionPosition = 0
            // The index counts every entry, null values included; if several ids are "F" the last
            // one wins, and if none is, the selection is left unchanged.
            for ((_, value1) in referencesByCode) {
                if (value1?.id == "F") {
                    spinner?.setSelection(selectionPosition)
                }
                selectionPosition++
            }
        } else {
            spinner?.isEnabled = true
            spinner?.alpha = 1.0f
        }
    }
}
