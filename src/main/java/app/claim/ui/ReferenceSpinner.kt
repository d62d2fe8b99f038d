/*
 * Selects spinner positions by matching ids against a map, taking the map's iteration order to be
 * the spinner's item order.
 */
package app.claim.ui

import androidx.appcompat.widget.AppCompatSpinner
import ua.gov.lanrodex.models.claim.BankBranch
import ua.gov.lanrodex.models.claim.Reference

/**
 *
 * Reference spinner helpers
 */

object ReferenceSpinner {

    /**
     * Compares the id as its decimal string, so 5 matches a Reference id of "5". A null id changes
     * nothing.
     */
    @JvmStatic
    fun selectByIntId(reference: Map<String, Reference?>?, refValue: Int?, appCompatSpinner: AppCompatSpinner?) {
        if (refValue != null) {
            selectById(reference, "$refValue", appCompatSpinner)
        }
    }

    @JvmStatic
    fun selectById(reference: Map<String, Reference?>?, refValue: String?, appCompatSpinner: AppCompatSpinner?) {
        if (refValue != null) {
            var index = 0
            // Each matching entry within the adapter's count is selected in turn, so the last
            // match wins. With no spinner or no adapter the count is 0 and nothing is selected.
            // Entries with no Reference are compared using a fixed id.
            val count = appCompatSpinner?.adapter?.count ?: 0
            reference?.entries?.forEach {
                val itemID = it.value?.id ?: "-100"
                if (itemID == refValue && index < count) {
                    appCompatSpinner?.setSelection(index)
                }
                index++
            }
        }
    }

    /**
     * Selects the bank branch whose id matches, in map insertion order; the header entry has no
     * branch and never matches. A null id leaves the selection unchanged.
     */
    @JvmStatic
    fun selectBranchById(branches: Map<String, BankBranch?>?, branchId: Int?, appCompatSpinner: AppCompatSpinner?) {
        if (branchId != null) {
            var index = 0
            val count = appCompatSpinner?.adapter?.count ?: 0
            branches?.entries?.forEach {
                if (it.value?.id == branchId && index < count) {
                    appCompatSpinner?.setSelection(index)
                }
                index++
            }
        }
    }
}
