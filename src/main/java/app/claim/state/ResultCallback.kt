package app.claim.state

/**
 * Tells the caller that a load finished: onResult with its value, or onError with a message.
 */
interface ResultCallback<T> {
    fun onResult(value: T)

    fun onError(errorMessage: String)
}
