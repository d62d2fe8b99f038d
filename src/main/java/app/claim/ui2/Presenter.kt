/*
 * Base presenter holding an optional view of type T; detachView sets it back to null.
 */
package app.claim.ui2

abstract class Presenter<T: ViewContract>() {

    var view: T? = null

    abstract fun attach()

    fun detachView() {
        view = null
    }

}
