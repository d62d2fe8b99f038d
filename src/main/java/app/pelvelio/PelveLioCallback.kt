/*
 * Handles the reply to a PelveLio document submission, hiding progress first. On success it logs
 * an analytics event with the document's xType and hands the store to the view. On failure it logs
 * the status code and error message, then shows the error.
 */
package app.pelvelio

import android.os.Bundle
import app.claim.core.state.AppUtils
import core.common.callbacks.Callback
import retrofit2.Response
import ua.gov.lanrodex.App
import ua.gov.lanrodex.models.claim.pelvelio.PelveLio

class PelveLioCallback(private val store: PelveLioStore, private val doc: PelveLio) : Callback() {

    override fun onNext(response: Any?) {
        val result = response as Response<*>?
        store.view?.hideProgress()
        if (result != null && result.isSuccessful) {
            val diagnosticBundle = Bundle()
            diagnosticBundle.putString("digital_doc_success_type", doc.xType)
            App.analytics.logEvent("digital_doc_success", diagnosticBundle)
            store.view?.setPresenter(store)
        } else {
            val message = AppUtils.helper.errorMessage(result)
            val diagnosticBundle = Bundle()
            // With a null result the text becomes "null. " plus the message, because toString on a
            // null value yields "null".
            diagnosticBundle.putString("digital_doc_not_success", result?.let { it.code() }.toString() + ". " + message)
            App.analytics.logEvent("digital_doc_not_success", diagnosticBundle)
            AppUtils.helper.showError(store.view, result)
            store.view?.showMessage(message, true)
        }
    }

    override fun onError(e: Throwable) {
        store.view?.hideProgress()
        AppUtils.helper.showError(e, store.view)
        AppUtils.helper.logException(e)
    }
}
