/*
 * Handles the result of a disability list request: a successful response puts its items into
 * DisabilityListStore, and any other response or an exception shows an error through the store's
 * view. Every path hides progress and releases the view.
 */
package app.disability

import app.main.core.util.AppUtils
import app.logging.AppLogger
import core.common.callbacks.Callback
import retrofit2.Response
import ua.gov.lanrodex.models.disabilitylist.DisabilityListResponse

class DisabilityListCallback(private val store: DisabilityListStore) : Callback() {
    override fun onNext(response: Any?) {
        val result: Response<DisabilityListResponse>? = response as Response<DisabilityListResponse>?
        if (result != null && result.isSuccessful) {
            val body = result.body()
            // A null body leaves items null rather than empty.
            store.items = body?.items
        } else {
            AppUtils.helper.showError(store.view, result)
        }
        store.view?.hideProgress()
        store.view?.release()
    }

    override fun onError(e: Throwable) {
        store.view?.hideProgress()
        store.view?.release()
        AppLogger.logValues(store, "OnError $e")
        AppUtils.helper.showError(e, store.view)
    }
}
