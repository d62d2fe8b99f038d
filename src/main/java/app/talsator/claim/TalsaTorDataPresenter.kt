/*
 * Loads the sex and nationality lists into spinners and fetches the TalsaTor model once per
 * attachment. Sex goes through ReferenceLoader. Nationalities are requested from storage directly,
 * so an extra option can follow the title and some entries can be left out. Both lists are cached
 * in insertion-ordered maps and rebuilt from their keys on later calls, while model caches the
 * server data. Requests run on the io scheduler and deliver on the main thread, where the view is
 * updated only if it is still attached.
 */
package app.talsator.claim

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatSpinner
import androidx.fragment.app.Fragment
import app.claim.core.state.AppUtils
import app.claim.ui2.Presenter
import app.claim.ui2.ViewContract
import app.claim.ui.ReferenceLoader
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.observers.DisposableSingleObserver
import io.reactivex.schedulers.Schedulers
import retrofit2.Response
import ua.gov.lanrodex.App
import ua.gov.lanrodex.R
import ua.gov.lanrodex.models.talsator.TalsaTorModel
import ua.gov.lanrodex.models.talsator.TalsaTorResponse
import ua.gov.lanrodex.models.claim.Reference

class TalsaTorDataPresenter : Presenter<ViewContract>() {
    /**
     * Spinner text mapped to its Reference; the title row and the opt-out row map to null.
     */
    val sexItems = LinkedHashMap<String, Reference?>()
    val nationalityItems = LinkedHashMap<String, Reference?>()
    /**
     * Cleared by attach(); loadTalsaTorModel only requests while this is null.
     */
    var model: TalsaTorModel? = null

    /**
     * Resets both lists and the model, so the next call of each load method requests from storage
     * again.
     */
    override fun attach() {
        sexItems.clear()
        nationalityItems.clear()
        model = null
    }

    /**
     * The first call after attach() requests the NATIONALITY dictionary; later calls refill the
     * spinner from the cached keys without a request.
     */
    fun loadNationalities(spinner: AppCompatSpinner?) {
        val title = App.getContext().getString(R.string.citizenship)

        if (nationalityItems.isEmpty()) {
            App.dagger.createStorage().getDictionary("NATIONALITY")
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : DisposableSingleObserver<Response<List<Reference>>>() {
                        override fun onSuccess(response: Response<List<Reference>>) {
                            if (response.isSuccessful && response.body() != null) {
                                val nonOption = App.getContext().getString(R.string.won_t_to_fill)

                                // Rows start with the title, then the opt-out text, then
                                // dictionary entries in response order. An empty list still yields
                                // those two rows.
                                nationalityItems.clear()
                                nationalityItems.put(title, null)
                                nationalityItems.put(nonOption, null)

                                val references: List<Reference>? = response.body()

                                if (references != null) {
                                    for (reference in references) {
                                        // Entries with id -1 are not offered in the list
                                        val id = reference.id
                                        if (id != null && id.toInt() == -1)
                                            continue
                                        // A missing name becomes the empty key. Entries with equal
                                        // names share one key, and the later one replaces the
                                        // earlier.
                                        nationalityItems.put(reference.name.orEmpty(), reference)
                                    }
                                }

                                val values: ArrayList<String> = ArrayList<String>(nationalityItems.keys)

                                if (spinner != null) {
                                    val v = view
                                    val activity = if (v is Fragment)
                                        v.activity
                                    else
                                        v as AppCompatActivity
                                    AppUtils.helper.setupSpinner(activity, spinner, values)
                                }
                            } else {
                                // An unsuccessful response or a missing body leaves the cache
                                // empty, so the next call requests again.
                                view?.let { 
                                    it.showMessage(App.getAppContext().getString(R.string.reference_load_error))
                                }
                            }
                        }

                        override fun onError(err: Throwable) {
                            view?.let { 
                                it.showMessage(App.getAppContext().getString(R.string.reference_load_error))
                            }
                        }
                    })
        } else {
            // Cached path: no request, the rows from the last successful load are shown as they
            // are.
            val values: ArrayList<String> = ArrayList<String>(nationalityItems.keys)

            if (spinner != null) {
                val v = view
                val activity = if (v is Fragment) v.activity else v as AppCompatActivity
                AppUtils.helper.setupSpinner(activity, spinner, values)
            }
        }
    }

    /**
     * Cache-or-load flow through ReferenceLoader with the SEX key.
     */
    fun loadSexes(spinner: AppCompatSpinner?) {
        val context = App.getContext()
        val title = context.getString(R.string.sex)

        if (sexItems.isEmpty()) {
            ReferenceLoader.load(sexItems, "SEX", title, spinner, view)
        } else {
            val values: ArrayList<String> = ArrayList<String>(sexItems.keys)

            if (spinner != null) {
                val v = view
                val activity = if (v is Fragment) v.activity else v as AppCompatActivity
                AppUtils.helper.setupSpinner(activity, spinner, values)
            }
        }
    }

    /**
     * Requests the model only while model is null and shows progress for the duration. On success
     * the view is released; otherwise the failure is reported and an error message shown.
     */
    fun loadTalsaTorModel() {
        var notRequest: Boolean = false
        if (model == null) {
            notRequest = true
        }

        if (notRequest) {
            view?.showProgress()

            val component = App.requireComponent()

            component.createStorage().getTalsaTor()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : DisposableSingleObserver<Response<TalsaTorResponse>>() {
                        override fun onSuccess(response: Response<TalsaTorResponse>) {
                            if (response.isSuccessful) {
                                // A successful response with no body or no data leaves model null,
                                // so a later call requests again.
                                model = response.body()?.data
                                view?.release()
                            } else {
                                // The reported message carries the HTTP status, so status 404
                                // gives "can't get persdata. 404".
                                AppUtils.helper.report(
                                    Exception(("can't get persdata. " + (response.code())))
                                )
                                view?.let { 
                                    it.showMessage(App.getAppContext().getString(R.string.error_message))
                                }
                            }

                            // Runs after both outcomes of onSuccess, so the progress indicator is
                            // hidden whether or not the response was successful.
                            view?.hideProgress()
                        }

                        override fun onError(err: Throwable) {
                            // Reports the throwable's string form appended to the same prefix.
                            AppUtils.helper.report(
                                Exception(("can't get persdata. ") + (err))
                            )
                            view?.let { 
                                it.showMessage(App.getAppContext().getString(R.string.error_message))
                            }
                            view?.hideProgress()
                        }
                    })
        }
    }
}
