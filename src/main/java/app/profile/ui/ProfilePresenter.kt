/*
 * Caches the user profile and loads it through ProfileCallback only when the cache is empty;
 * otherwise it hands the view this presenter at once. attach clears the cache, so the first load
 * after attaching requests again.
 */
package app.profile.ui

import app.claim.ui2.Presenter
import app.claim.ui2.ViewContract
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import ua.gov.lanrodex.App
import ua.gov.lanrodex.models.profile.ProfileResponse

class ProfilePresenter : Presenter<ViewContract>() {
    var profile: ProfileResponse? = null
    val listeners = ArrayList<ViewContract>()

    override fun attach() {
        profile = null
    }

    fun loadProfile() {
        if (profile == null) {
            App.requireComponent().apiService()
                .getProfile()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(ProfileCallback(this))
        } else {
            view?.setPresenter(this)
        }
    }
}
