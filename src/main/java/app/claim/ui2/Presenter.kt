package app.claim.ui2

/**
 * The view is lateinit and must be assigned before attach or any use of it.
 */
abstract class Presenter<T: ViewContract>() {

    lateinit var view:T

    abstract fun attach()

}
