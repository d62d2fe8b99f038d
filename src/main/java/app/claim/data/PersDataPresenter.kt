/*
 * Holds the personal-data model and requests it only while it is null. The request runs on an IO
 * thread, is delivered on the main thread and is handled by PersDataCallback, which fills the
 * model. attach clears the model, which forces a new request.
 */
package app.claim.data

import app.claim.ui2.Presenter
import app.claim.ui2.ViewContract
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import ua.gov.lanrodex.App
import ua.gov.lanrodex.models.claim.PersDataModel

class PersDataPresenter : Presenter<ViewContract>() {
    var model: PersDataModel? = null


    override fun attach() {
        model = null
    }

    fun loadData() {
        if (model == null) {
            App.dagger.createStorage().getPersonalData()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(PersDataCallback(this))
        } else {
            // A model is already held, so the view is released without a request.
            view?.release()
        }
    }
}
