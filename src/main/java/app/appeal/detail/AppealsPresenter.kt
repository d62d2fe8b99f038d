/*
 * Loads the appeal list once and caches the body in response. attach clears the cache, so the next
 * loadAppeals call fetches again. Network work runs on an IO thread and results are delivered on
 * the main thread. Every path ends by calling release on the view, and progress is shown only
 * while a request is in flight.
 */
package app.appeal.detail

import app.claim.state.AppUtils
import app.claim.ui2.Presenter
import app.claim.ui2.ViewContract
import app.logging.AppLogger
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.observers.DisposableSingleObserver
import io.reactivex.schedulers.Schedulers
import retrofit2.Response
import ua.gov.lanrodex.App
import ua.gov.lanrodex.models.appeals.AppealsResponse

class AppealsPresenter : Presenter<ViewContract>() {

    var response: AppealsResponse? = null

    override fun attach() {
        response  = null
    }

    /**
     * refresh is only passed on to getAppeals; it does not bypass a cached response.
     */
    fun loadAppeals(refresh: Boolean){
        // Cached response is reused until cleared
        if (response == null) {
            view?.showProgress()
            App.requireComponent().apiService().getAppeals(refresh)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : DisposableSingleObserver<Response<AppealsResponse>>() {

                    override fun onSuccess(result: Response<AppealsResponse>) {
                        if (result.isSuccessful) {
                            // body() can be null, which leaves the cache empty so that the next
                            // call fetches again.
                            response = result.body()
                            AppLogger.logValues(this,"Received appeal quantity ${response?.items?.size}")
                        }else
                            AppUtils.showResponseError(view, result)
                        view?.release()
                        view?.hideProgress()
                    }

                    override fun onError(e: Throwable) {
                        AppLogger.logValues(this@AppealsPresenter, "OnError $e")
                        AppUtils.handleSocketTimeout(e, view)
                        view?.release()
                        view?.hideProgress()
                    }
                })
        } else {
            view?.release()
        }
    }


}
