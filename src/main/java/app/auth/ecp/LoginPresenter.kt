package app.auth.ecp

import app.claim.ui2.Presenter
import app.claim.ui2.ViewContract

/**
 * Presenter of the login and password sign-in screen. The screen sets itself as the view; the
 * request and its result are handled by LoginResultCallback.
 */
class LoginPresenter : Presenter<ViewContract>() {
    /**
     * Nothing to set up.
     */
    override fun attach() {
    }
}
