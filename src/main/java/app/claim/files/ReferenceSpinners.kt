/*
 * Caches three reference lists for spinners: document types, disability groups and subgroups. Each
 * fill method loads its list through ReferenceLoader while the map is empty. Once the map holds
 * entries, the method hands the cached keys straight to AppUtils.helper.fillSpinner.
 */
package app.claim.files

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatSpinner
import androidx.fragment.app.Fragment
import app.claim.ui.ReferenceLoader
import app.claim.state.AppUtils
import app.claim.ui2.Presenter
import app.claim.ui2.ViewContract
import ua.gov.lanrodex.App
import ua.gov.lanrodex.R
import ua.gov.lanrodex.models.claim.Reference

/**
 * Each map keeps insertion order, so its key order is the order the spinner shows; attach() empties
 * all three so the next fill loads them again.
 */
class ReferenceSpinners : Presenter<ViewContract>() {
    val documentTypes = LinkedHashMap<String, Reference?>()
    val groups = LinkedHashMap<String, Reference?>()
    val subGroups = LinkedHashMap<String, Reference?>()

    fun fillGroups(spinner: AppCompatSpinner?) {
        // Both strings come from App.appContext; they go to ReferenceLoader with the INV_GROUP
        // key, and the map it fills serves the later calls.
        val hints = App.appContext.getString(R.string.disability_header)
        val defaultValue = App.appContext.getString(R.string.not_assigned)
        if (groups.isEmpty()) {
            ReferenceLoader.load(groups, "INV_GROUP", hints, spinner, view, defaultValue)
        } else {
            // On the cached path the keys are copied in insertion order and the spinner is filled
            // at once, with no load. The context is the fragment's activity when view is a
            // Fragment; otherwise view itself is cast to AppCompatActivity.
            val keysList: ArrayList<String> = ArrayList(groups.keys)
            spinner?.apply {
                AppUtils.helper.fillSpinner(
                    when (view) {
                        is Fragment -> (view as Fragment).activity
                        else -> view as AppCompatActivity
                    },
                    spinner,
                    keysList
                )
            }
        }
    }

    fun fillSubGroups(spinner: AppCompatSpinner?) {
        val hints = App.appContext.getString(R.string.disability_sub_header)
        val defaultValue = App.appContext.getString(R.string.not_assigned)
        if (subGroups.isEmpty()) {
            // The same load as for groups, with the INV_SUB_GROUP key and the subgroup hint.
            ReferenceLoader.load(subGroups, "INV_SUB_GROUP", hints, spinner, view, defaultValue)
        } else {
            val keysList: ArrayList<String> = ArrayList(subGroups.keys)
            spinner?.apply {
                AppUtils.helper.fillSpinner(
                    when (view) {
                        is Fragment -> (view as Fragment).activity
                        else -> view as AppCompatActivity
                    },
                    spinner,
                    keysList
                )
            }
        }
    }

    fun fillDocumentTypes(spinner: AppCompatSpinner?) {
        val hints = App.appContext.getString(R.string.id_docs_header)

        if (documentTypes.isEmpty()) {
            // Unlike the two group lists, no default value is passed for document types.
            ReferenceLoader.load(documentTypes, "DOC_TP", hints, spinner, view)
        } else {
            val keysList: ArrayList<String> = ArrayList(documentTypes.keys)
            spinner?.apply {
                AppUtils.helper.fillSpinner(
                    when (view) {
                        is Fragment -> (view as Fragment).activity
                        else -> view as AppCompatActivity
                    },
                    spinner,
                    keysList
                )
            }
        }
    }

    override fun attach() {
        documentTypes.clear()
        groups.clear()
        subGroups.clear()
    }
}
