/*
 * Fetches a named dictionary of Reference items off the main thread and handles the result on the
 * main thread. There it refills the caller's map and, when a spinner is given, fills the spinner
 * with the map's keys. The map is keyed by display name in insertion order, so optional
 * placeholder keys with null values come first and the unblocked items follow. Spinner positions
 * therefore match the map's order. On failure a message is shown through the view, and the request
 * is disposed when a view that owns a lifecycle is destroyed.
 */
package app.claim.ui

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatSpinner
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import app.main.core.util.AppUtils
import app.claim.ui2.ViewContract
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.observers.DisposableSingleObserver
import io.reactivex.schedulers.Schedulers
import retrofit2.Response
import ua.gov.lanrodex.App
import ua.gov.lanrodex.R
import ua.gov.lanrodex.models.claim.Reference

/**
 * Загрузка референсов
 */
object ReferenceLoader {

    /**
     * Called when the server returns an empty list, after the map has been cleared.
     */
    interface LoadCallback {
        fun onEmpty()
    }

    fun <T : Reference?> load(items: LinkedHashMap<String, T>, referencePath: String,
             initValue: String?,
             appCompatSpinner: AppCompatSpinner?,
             itemView: ViewContract?,
             initValue2: String? = null,
             callback: LoadCallback? = null) {
        // Callers keep maps of Reference or Reference?; the init entries are stored with null
        // values either way.
        @Suppress("UNCHECKED_CAST")
        val items = items as LinkedHashMap<String, Reference?>
        val disposable = App.dagger.createStorage().getDictionary(referencePath)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeWith(object : DisposableSingleObserver<Response<List<Reference>>>() {

                override fun onSuccess(apiResponse: Response<List<Reference>>) {
                    if (apiResponse != null && apiResponse.isSuccessful && apiResponse.body() != null) {
                        // The map is refilled only after a successful response with a body; on any
                        // failure it keeps its old entries.
                        items.clear()
                        if (initValue != null) {
                            items[initValue] = null
                        }
                        if (initValue2 != null) {
                            items[initValue2] = null
                        }
                        // Only items whose isBlocked is exactly false are kept. An item with the
                        // same name as an earlier one overwrites it in the earlier slot, and a
                        // null name becomes an empty key.
                        apiResponse.body()?.forEach { item ->
                            if (item.isBlocked == false) {
                                items[item.name.orEmpty()] = item
                            }
                        }
                        val list: MutableList<String> = ArrayList(items.size)
                        for (entry in items.entries) {
                            list.add(entry.key)
                        }
                        if (appCompatSpinner != null) {
                            // The spinner needs an activity: a fragment view supplies its host
                            // activity, and any other view must itself be an AppCompatActivity.
                            val activity: FragmentActivity = if (itemView is Fragment) {
                                itemView.requireActivity()
                            } else {
                                 itemView as AppCompatActivity
                            }
                            AppUtils.setupSpinner(activity, appCompatSpinner, list)
                        }
                        // An empty body also removes the placeholders from the map, although the
                        // spinner has already been filled with them.
                        if (apiResponse.body()?.isEmpty() == true) {
                            items.clear()
                            callback?.onEmpty()
                        }
                    } else {
                        if (itemView != null) {
                            itemView.showMessage(App.getContext().getString(R.string.reference_load_error))
                        }
                    }
                }

                override fun onError(e: Throwable) {
                    if (itemView != null) {
                        itemView.showMessage(App.getContext().getString(R.string.reference_load_error))
                    }
                }
            })
        // The request is disposed when the screen that shows the results is destroyed.
        (itemView as? LifecycleOwner)?.lifecycle?.addObserver(LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_DESTROY) {
                disposable.dispose()
            }
        })
    }
}
