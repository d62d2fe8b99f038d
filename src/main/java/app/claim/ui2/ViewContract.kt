/*
 * Calls a presenter makes on its view; showMessage's flag defaults to false.
 */
package app.claim.ui2

interface ViewContract {
    fun hideProgress()
    fun showMessage(message:String,flag:Boolean = false)

    fun showProgress()

    fun setPresenter(presenter: Presenter<ViewContract>)

    fun release()
}
