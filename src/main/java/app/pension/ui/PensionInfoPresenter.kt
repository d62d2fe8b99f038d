/*
 * Loads pension information once and keeps it in the presenter so later calls reuse it.
 * loadPensInfo either serves the cached response or fetches it on an IO thread and handles the
 * result on the main thread. In each outcome the view is then handed this presenter through
 * setPresenter, its cue to read pensInfo. attach clears the cache, so a new attachment forces a
 * fresh request.
 */
package app.pension.ui

import app.claim.core.state.AppUtils
import app.logging.AppLogger
import app.claim.ui2.Presenter
import app.claim.ui2.ViewContract
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.observers.DisposableSingleObserver
import io.reactivex.schedulers.Schedulers
import retrofit2.Response
import ua.gov.lanrodex.App
import ua.gov.lanrodex.models.pensinfo.PensInfoResponse

class PensionInfoPresenter : Presenter<ViewContract>() {

    /*
    * Кэш данных
    * */
    var pensInfo: PensInfoResponse? = null

    override fun attach() {
        // Clearing here means a reattached view never sees data cached during an earlier
        // attachment.
        pensInfo = null
    }

    /*
    * Загрузить данные о пенсии, если их нет в кэше, и уведомить представление
    * */
    fun loadPensInfo() {
        if (pensInfo == null) {
            App.requireComponent().apiService()
                .getPensFile()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object: DisposableSingleObserver<Response<PensInfoResponse>>() {
                    override fun onSuccess(o: Response<PensInfoResponse>) {
                        if (o != null && o.isSuccessful) {
                            // body() may be null even on success, which leaves the cache empty so
                            // the next call requests again.
                            pensInfo = o.body()
                        } else {
                            AppUtils.showResponseError(view, o)
                        }
                        view?.setPresenter(this@PensionInfoPresenter)
                    }

                    override fun onError(e: Throwable) {
                        view?.setPresenter(this@PensionInfoPresenter)
                        AppUtils.handleSocketTimeout(e, view)
                        AppLogger.err(this@PensionInfoPresenter, "OnError $e")
                    }
                })
        } else {
            view?.setPresenter(this)
        }
    }

}
