/*
 * Callbacks for showing loading, hiding it, or reporting an error.
 */
package app.claim.state

interface AuthProgressListener {
    fun showLoading()
    fun hideLoading()
    fun showError()
}
