package app.claim.state

import app.di.provider.SessionComponent
import ua.gov.lanrodex.App

/**
 * Gives the app a new component at sign-out, so the presenters and stores that the old one kept
 * (and the signed-out person's data in them) are not reused by the next session.
 */
class AppComponents {
    fun inject() {
        // Only reads of App.dagger made after this call get the new component.
        App.dagger = SessionComponent.builder().build()
    }
}
