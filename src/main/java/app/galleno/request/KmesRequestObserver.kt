package app.galleno.request

import app.mobile.main.common.AppUtils
import io.reactivex.observers.DisposableSingleObserver
import retrofit2.Response

class KmesRequestObserver(private val presenter: ReferenceSpinnerPresenter) :
    DisposableSingleObserver<Response<Void>>() {
    /**
     * On error, hideProgress runs first, then handleSocketTimeout on the presenter's view, then
     * the exception is logged.
     */
    override fun onError(th: Throwable) {
        val presenter2 = presenter
        val view2 = presenter2.view
        view2?.hideProgress()
        val handleSocketTimeout = AppUtils.helper
        val view3 = presenter.view
        handleSocketTimeout.handleSocketTimeout(th, view3)
        AppUtils.helper.logException(th)
    }

    override fun onSuccess(w1: Response<Void>) {
        val response: Response<Void>? = w1
        val presenter2 = presenter
        val view2 = presenter2.view
        view2?.hideProgress()
        // Only a non-null successful response calls release. A null or unsuccessful
        // response goes to showResponseError.
        if (response != null && response.isSuccessful) {
            val view3 = presenter.view
            view3?.release()
        } else {
            val appUtils = AppUtils.helper
            val view4 = presenter.view
            appUtils.showResponseError(view4, response)
        }
    }
}
