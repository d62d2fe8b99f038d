/*
 * Fills the country and document-type spinners from reference data. Each list is loaded once
 * through ReferenceLoader, and later fills reuse the cached entries. The caches hold until attach
 * empties them, so the first fill after each attach loads again.
 */
package app.claim.dictionary

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatSpinner
import androidx.fragment.app.Fragment
import app.claim.state.AppUtils
import app.claim.ui2.Presenter
import app.claim.ui2.ViewContract
import app.claim.ui.ReferenceLoader
import ua.gov.lanrodex.App
import ua.gov.lanrodex.R
import ua.gov.lanrodex.models.claim.Reference

class ReferenceSpinnerBinder : Presenter<ViewContract>() {

    /**
     * Keyed by display name. Linked maps keep insertion order, so the spinner lists names in the
     * order they were loaded.
     */
    val documentTypes = linkedMapOf<String, Reference?>()
    val countries = linkedMapOf<String, Reference?>()

    fun fillCountrySpinner(countrySpinner: AppCompatSpinner?) {
        val emptyChoiceText = App.getContext().getString(R.string.country)

        // An empty map is passed to ReferenceLoader together with the reference type and the
        // placeholder text; filling the map is left to that loader.
        if (countries.isEmpty()) {
            ReferenceLoader.load(countries, "COUNTRY", emptyChoiceText, countrySpinner, view)
        } else {
            // Already loaded: show the cached names
            val filledList = ArrayList(countries.map { it.key })

            countrySpinner?.let {
                // The host is the fragment's activity when the view is a fragment, otherwise the
                // view itself cast to an activity.
                val host = if (view is Fragment) {
                    (view as Fragment).activity
                } else (view as AppCompatActivity)
                AppUtils.setupSpinner(host, it, filledList)
            }
        }
    }

    fun fillDocumentSpinner(documentSpinner: AppCompatSpinner?) {
        val emptyChoiceText = App.getContext().getString(R.string.id_docs_header)

        if (documentTypes.isEmpty()) {
            ReferenceLoader.load(documentTypes, "DOCUMENT_TYPE", emptyChoiceText, documentSpinner, view)
        } else {
            val filledList = ArrayList(documentTypes.map { it.key })

            documentSpinner?.let {
                val host = if (view is Fragment) {
                    (view as Fragment).activity
                } else (view as AppCompatActivity)
                AppUtils.setupSpinner(host, it, filledList)
            }
        }
    }

    override fun attach() {
        documentTypes.clear()
        countries.clear()
    }

}
