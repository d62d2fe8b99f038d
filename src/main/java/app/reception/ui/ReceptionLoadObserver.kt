/*
 * Stores the result of a reception-list request in ReceptionListModel. On success it keeps the
 * body's items and the parsed responseTime; otherwise it shows the response error.
 */
package app.reception.ui

import app.mobile.main.common.AppUtils
import app.logging.AppLogger
import io.reactivex.observers.DisposableSingleObserver
import retrofit2.Response
import ua.gov.lanrodex.models.reception.ReceptionResponse

/**
 * Загруженные записи на прием
 */
class ReceptionLoadObserver(val state: ReceptionListModel) : DisposableSingleObserver<Response<ReceptionResponse>>() {
    override fun onSuccess(value: Response<ReceptionResponse>) {
        if (value != null && value.isSuccessful) {
            // A missing body sets items to null.
            state.items = value.body()?.items
            state.calendar = AppUtils.helper.parseIsoDate(value.body()?.responseTime)
        } else {
            AppUtils.helper.showResponseError(state.view, value)
        }
        // Progress is hidden and the view released on every path, including onError.
        state.view?.hideProgress()
        state.view?.release()
    }

    override fun onError(e: Throwable) {
        state.view?.hideProgress()
        state.view?.release()
        AppLogger.logValues(state, "OnError $e")
        AppUtils.helper.handleSocketTimeout(e, state.view)
    }
}
