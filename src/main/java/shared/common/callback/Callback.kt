package shared.common.callback

import io.reactivex.SingleObserver
import io.reactivex.disposables.Disposable

/**
 * A single result observer whose implementers handle only onSuccess and onError.
 */
interface Callback<T> : SingleObserver<T> {
    /**
     * Empty default: the Disposable is not kept, so this observer cannot cancel the subscription
     * itself.
     */
    override fun onSubscribe(d: Disposable) {
    }
}
