/*
 * Shows reference keys in a spinner and selects the entry whose id equals the given value. The
 * references cache, in insertion order, supplies both the spinner rows and the positions that the
 * selection loop counts. An empty cache goes to ReferenceLoader.load instead, and attach clears it
 * so the next call loads again.
 */
package app.galleno.request

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatSpinner
import androidx.fragment.app.Fragment
import app.core.main.state.AppUtils
import app.claim.ui.ReferenceLoader
import app.claim.ui2.Presenter
import app.claim.ui2.ViewContract
import ua.gov.lanrodex.models.claim.Reference

class ReferenceSpinnerPresenter : Presenter<ViewContract>() {
    val references = LinkedHashMap<String, Reference?>()

    fun populateSpinner(spinner: AppCompatSpinner?, str: String?) {
        val spinner2 = spinner
        val str2 = str
        if (references.isEmpty()) {
            ReferenceLoader.load(references, "CMES_REQ_TP", "", spinner2, view)
        } else {
            val hashMap = references
            val view2 = view
            var mutableList: List<String?> = ArrayList<String?>(hashMap.size)
            for (key in hashMap.keys) {
                (mutableList as MutableList<String?>).add(key)
            }
            mutableList = ArrayList<String?>(mutableList)
            if (spinner2 != null) {
                var helper = AppUtils.helper
                helper.setupSpinner(if (view2 is Fragment) view2.requireActivity() else view2 as AppCompatActivity, spinner2, mutableList)
            }
        }
        // Select the entry whose reference id matches the given id
        var count = 0
        val selectedItemPosition = spinner2?.adapter?.count ?: 0
        for (entry in references.entries) {
            val reference = entry.value
            // A null reference counts as id "-1". With entries A (id "7") and B (id "9"), str "9"
            // and an adapter of 2 rows, setSelection(1) runs. A null spinner or adapter gives a
            // bound of 0, so nothing is selected.
            val id = reference?.id ?: "-1"
            if (id == str2 && count < selectedItemPosition) {
                spinner2?.setSelection(count)
            }
            count++
        }
    }

    override fun attach() {
        references.clear()
    }
}
