/*
 * Fetches badge counts and pushes them to the main activity's total badge and to an optional menu
 * fragment. loadBadges requests getBadge(false) through api(). When refresh is true, its success
 * triggers refreshBadges, which requests getBadge(true) through apiService() and applies the
 * counts again. Requests run on an IO thread and results land on the main thread; errors are only
 * logged.
 */
package app.main

import app.claim.ui2.Presenter
import app.claim.ui2.ViewContract
import app.logging.AppLogger
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.observers.DisposableSingleObserver
import io.reactivex.schedulers.Schedulers
import retrofit2.Response
import ua.gov.lanrodex.App
import ua.gov.lanrodex.MainActivity
import ua.gov.lanrodex.MenuInfoFragment
import ua.gov.lanrodex.models.badge.BadgeResponse

class BadgesPresenter : Presenter<ViewContract>() {

    /**
     * Callers set this. attach nulls it, and activity badge updates are then skipped until it is
     * assigned again.
     */
    var activity : MainActivity? = null

    override fun attach() {
        activity = null
    }

    /**
     * refresh decides whether a second fetch follows. fragment may be null, in which case only the
     * activity is updated.
     */
    fun loadBadges(refresh : Boolean, fragment : MenuInfoFragment?){
        App.requireComponent().api()
                .getBadge(false)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : DisposableSingleObserver<Response<BadgeResponse>>() {
                    override fun onSuccess(response: Response<BadgeResponse>) {
                        AppLogger.logValues(this@BadgesPresenter,"update badges onSuccess ${response?.code()}")
                        if( response != null ){
                            if( response.isSuccessful ){

                                val body = response.body()
                                // The appeal, epp and visit counts add up to one appeals badge,
                                // with missing values counting as zero. For example, appeal 2, epp
                                // null and visit 1 give 3, and with msg 4 the activity shows 7.
                                var appealsB : Int = (body?.appeal?:0) + (body?.epp?:0) + (body?.visit?:0)
                                var msgB : Int = body?.msg?:0

                                activity?.updateBadgeCount(appealsB + msgB)

                                //push count
                                fragment?.updateBadgeCounts(appealsB, msgB)
                            }
                        }

                        // The follow-up refresh runs after any successful delivery, even when the
                        // HTTP response was an error; onError never triggers it.
                        if( refresh ) {
                            this@BadgesPresenter.refreshBadges(fragment)
                        }
                    }

                    override fun onError(e: Throwable) {
                        AppLogger.logValues(this@BadgesPresenter,"update badges OnError $e")
                    }
                    })
    }

    /**
     * Handles counts the same way as loadBadges but never chains another request.
     */
    fun refreshBadges(fragment : MenuInfoFragment?){
        App.requireComponent().apiService()
            .getBadge(true)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : DisposableSingleObserver<Response<BadgeResponse>>() {
                override fun onSuccess(response: Response<BadgeResponse>) {
                    AppLogger.logValues(this@BadgesPresenter,"badges refresh onSuccess ${response?.code()}")
                    if( response != null ){
                        if( response.isSuccessful ){

                            val body = response.body()
                            val appealsB : Int = (body?.appeal?:0) + (body?.epp?:0) + (body?.visit?:0)
                            val msgB : Int = body?.msg?:0

                            activity?.updateBadgeCount(appealsB + msgB)

                            //push count
                            fragment?.updateBadgeCounts(appealsB, msgB)
                        }
                    }
                }

                override fun onError(e: Throwable) {
                    AppLogger.logValues(this@BadgesPresenter,"badges refresh OnError $e")
                }
            })
    }

}
