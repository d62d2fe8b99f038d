/*
 * Generic callback delivering one chosen item of type T to its listener.
 */
package app.claim.state

interface ItemClickCallback<T> {
    fun onResult(item: T)
}
