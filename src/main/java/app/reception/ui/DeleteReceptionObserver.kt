/*
 * Takes the single result of a request that deletes a reception record and reports it through the
 * view held by ReceptionDeleteState.
 */
package app.reception.ui

import app.mobile.main.common.AppUtils
import app.logging.AppLogger
import io.reactivex.observers.DisposableSingleObserver
import retrofit2.Response
import ua.gov.lanrodex.App
import ua.gov.lanrodex.R

/**
 * Удаление записи на прием
 */
class DeleteReceptionObserver(val state: ReceptionDeleteState) : DisposableSingleObserver<Response<Void>>() {
    override fun onSuccess(value: Response<Void>) {
        // A successful HTTP status shows the deleted-record message and releases the view; any
        // other status goes to showResponseError.
        if (value != null && value.isSuccessful) {
            state.view?.let {
                it.showMessage(App.appContext.getString(R.string.reception_record_deleted))
            }
            state.view?.release()
        } else {
            AppUtils.helper.showResponseError(state.view, value)
        }
        // Progress is hidden after either branch.
        state.view?.hideProgress()
    }

    override fun onError(e: Throwable) {
        // A failure hides progress first, then logs the error and passes it to
        // handleSocketTimeout.
        state.view?.hideProgress()
        AppLogger.logValues(state, "OnError $e")
        AppUtils.helper.handleSocketTimeout(e, state.view)
    }
}
