/*
 * Receives the error that ends the Kmes download stream. It hides the progress indicator, shows
 * the generic error text instead of the throwable's own message, and logs that message with the
 * file name.
 */
package app.claim.state

import app.logging.AppLogger
import common.ui.extensions.CollectionUtils
import io.reactivex.functions.Consumer
import app.claim.ui2.ViewContract
import ua.gov.lanrodex.App
import ua.gov.lanrodex.R

/**
 * Shows the download error message to the user and logs the failure.
 */
class KmesErrorConsumer(
    private val authView: AppealActions,
    private val view: ViewContract,
    private val kmesFileName: String
) : Consumer<Throwable> {

    override fun accept(t: Throwable) {
        view.hideProgress()
        val message = App.getContext().getString(R.string.error_message)
        CollectionUtils.showMessage(view, message)
        AppLogger.logValues(authView, "Can't download kmes file $kmesFileName. Subscribe Exception ${t.message}")
    }
}
