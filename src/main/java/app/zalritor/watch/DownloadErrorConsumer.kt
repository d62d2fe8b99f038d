/*
 * Handles an error in the verification file download stream by hiding progress and logging the
 * error's cause and stack trace.
 */
package app.zalritor.watch

import app.logging.AppLogger
import io.reactivex.functions.Consumer

class DownloadErrorConsumer(
    val presenter: ZalriTorPresenter
) : Consumer<Throwable> {

    override fun accept(value: Throwable) {
        val e: Throwable = value
        // No message is shown to the view here; the error is only logged.
        presenter.view?.hideProgress()
        AppLogger.logValues(
            presenter, "Can't download Verification file. Subscribe Exception. " +
                    "${e.cause}. ${e.stackTrace}"
        )
    }
}
