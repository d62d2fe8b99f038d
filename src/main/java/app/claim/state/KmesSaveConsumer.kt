/*
 * Consumes the Triple emitted by KmesDownloadMapper: the flag tells success, the file is the saved
 * download and the string is the server's error text. Each result first ends the progress
 * indicator, then either confirms the save and opens the file, or logs the failure and shows a
 * message.
 */
package app.claim.state

import androidx.appcompat.app.AppCompatActivity
import app.main.core.util.AppUtils
import app.logging.AppLogger
import common.ui.extensions.CollectionUtils
import io.reactivex.functions.Consumer
import app.claim.ui2.ViewContract
import java.io.File
import ua.gov.lanrodex.App
import ua.gov.lanrodex.R

/**
 * Handles the KMES download result: opens the saved file or shows an error message.
 * Input: Triple(success, file, errorMessage).
 */
class KmesSaveConsumer(
    private val authView: AppealActions,
    private val view: ViewContract,
    private val activity: AppCompatActivity,
    private val kmesFileName: String
) : Consumer<Triple<Boolean, File?, String>> {

    /**
     * hideProgress runs first for every result, as in KmesErrorConsumer.
     */
    override fun accept(t: Triple<Boolean, File?, String>) {
        view.hideProgress()
        if (t.first) {
            // A success that carries a null file shows nothing beyond hiding progress.
            t.second?.let { file ->
                val message = activity.getString(R.string.file_saved)
                CollectionUtils.showMessage(view, message)
                AppUtils.openFile(file, activity, view)
            }
        } else {
            AppLogger.logValues(authView, "Can't download kmes file $kmesFileName")

            // An empty server message falls back to the generic error text, the same one
            // KmesErrorConsumer shows.
            if (t.third.isNotEmpty()) {
                CollectionUtils.showMessage(view, t.third)
            } else {
                val message = App.getContext().getString(R.string.error_message)
                CollectionUtils.showMessage(view, message)
            }
        }
    }
}
