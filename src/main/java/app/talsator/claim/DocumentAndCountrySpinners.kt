/*
 * Keeps the country and document type lists as spinner-ordered maps from display text to
 * Reference. The first call after attach fills a map through ReferenceLoader with the given header
 * text. Later calls refill the spinner from the cached keys without a new request.
 */
package app.talsator.claim

import androidx.appcompat.widget.AppCompatSpinner
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.appcompat.app.AppCompatActivity
import app.claim.ui.ReferenceLoader
import app.claim.core.state.AppUtils
import app.claim.ui2.Presenter
import app.claim.ui2.ViewContract
import ua.gov.lanrodex.App
import ua.gov.lanrodex.R
import ua.gov.lanrodex.models.claim.Reference

class DocumentAndCountrySpinners : Presenter<ViewContract>() {
    
    val documents = LinkedHashMap<String, Reference?>()
    val countries = LinkedHashMap<String, Reference?>()
    
    fun loadCountries(countrySpinner: AppCompatSpinner?) {
        val country = App.getContext().getString(R.string.country)
        if (countries.isEmpty()) {
            ReferenceLoader.load(countries, "COUNTRY", country, countrySpinner, view)
        } else {
            // A non-empty map is reused as it is; its keys keep insertion order, so the spinner
            // shows items in the order they were loaded.
            val items = ArrayList(countries.keys)
            if (countrySpinner != null) {
                val host = view
                // A Fragment view gives its host activity, and any other view is cast to
                // AppCompatActivity for the adapter.
                val activity: FragmentActivity? = if (host is Fragment) host.activity else host as AppCompatActivity
                AppUtils.fillSpinner(activity, countrySpinner, items)
            }
        }
    }
    
    fun loadDocumentTypes(documentSpinner: AppCompatSpinner?) {
        val documentTypeString = App.getContext().getString(R.string.id_docs_header)
        if (documents.isEmpty()) {
            ReferenceLoader.load(documents, "DOCUMENT_TYPE", documentTypeString, documentSpinner, view)
        } else {
            val items = ArrayList(documents.keys)
            if (documentSpinner != null) {
                val host = view
                val activity: FragmentActivity? = if (host is Fragment) host.activity else host as AppCompatActivity
                AppUtils.fillSpinner(activity, documentSpinner, items)
            }
        }
    }
    
    /**
     * Emptying both maps makes the next load call go through ReferenceLoader again.
     */
    override fun attach() {
        documents.clear()
        countries.clear()
    }
}
