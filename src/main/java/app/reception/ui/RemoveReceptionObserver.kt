/*
 * Takes the single result of a request that removes a reception record, and reports success or
 * failure through the view held by ReceptionDeleteState.
 */
package app.reception.ui

import app.mobile.main.common.AppUtils
import app.logging.AppLogger
import io.reactivex.observers.DisposableSingleObserver
import retrofit2.Response
import ua.gov.lanrodex.App
import ua.gov.lanrodex.R
import ua.gov.lanrodex.models.reception.ReceptionResponse

/**
 * Удаление записи на прием
 */
class RemoveReceptionObserver(val state: ReceptionDeleteState) : DisposableSingleObserver<Response<Void>>() {
    override fun onSuccess(value: Response<Void>) {
        // A successful status shows the deleted-record message and releases the view; any other
        // status shows the response error and keeps the view.
        if (value != null && value.isSuccessful) {
            state.view?.let {
                it.showMessage(App.appContext.getString(R.string.reception_record_deleted))
            }
            state.view?.release()
        } else {
            AppUtils.helper.showResponseError(state.view, value)
        }
        // Progress is hidden after both branches.
        state.view?.hideProgress()
    }

    override fun onError(e: Throwable) {
        // The view is not released on failure; the error is logged and passed to
        // handleSocketTimeout.
        state.view?.hideProgress()
        AppLogger.logValues(state, "OnError $e")
        AppUtils.helper.handleSocketTimeout(e, state.view)
    }
}
