package core.common.callbacks

import io.reactivex.observers.DisposableSingleObserver

/**
 * Receives a single network result as an untyped value: onNext gets the response, onError the
 * failure.
 */
abstract class Callback : DisposableSingleObserver<Any?>() {

    abstract fun onNext(response: Any?)

    /**
     * Forwards the success value, so subclasses implement only onNext and onError.
     */
    override fun onSuccess(response: Any?) {
        onNext(response)
    }
}
