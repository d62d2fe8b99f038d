/*
 * Handles the (saved, file, message) result of a verification file download. Progress is hidden
 * first. A saved file with a non-null path shows a saved message, clears the fragment's state and
 * opens the file. A failed download shows the given message, or a general error message when that
 * text is empty.
 */
package app.zalritor.watch

import android.app.Activity
import app.claim.core.state.AppUtils
import app.logging.AppLogger
import io.reactivex.functions.Consumer
import java.io.File
import ua.gov.lanrodex.App
import ua.gov.lanrodex.R
import ua.gov.lanrodex.zalritor.ZalriTorFragment

class VerificationFileSaveConsumer(
    val presenter: ZalriTorPresenter,
    val fragment: ZalriTorFragment,
    val activity: Activity?
) : Consumer<Triple<Boolean, File?, String>> {


    override fun accept(value: Triple<Boolean, File?, String>) {
        val result = value

        presenter.view?.hideProgress()
        if (result.first) {
            // When saved is true but the file is null, nothing more happens after hiding progress.
            result.second?.let {
                presenter.view?.showMessage(App.getContext().getString(R.string.file_saved))
                // The fragment state is cleared before the file is opened.
                fragment.clearState()
                AppUtils.openFile(it, activity, presenter.view)
            }
        } else {
            AppLogger.logValues(presenter, "Can't download Verification file")
            if (result.third.isNotEmpty()) {
                presenter.view?.showMessage(result.third)
            } else {
                presenter.view?.showMessage(App.getContext().getString(R.string.error_message))
            }
        }
    }
}
