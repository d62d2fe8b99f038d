/*
 * Resizes a list of picked files for the appeal screen and reports how long it took. It shows
 * progress, sums the original sizes, and resizes each file on the IO dispatcher. Only files whose
 * resize result is non-null are added to the appeal. It then logs the count, time and size and
 * sends an analytics event. Any exception hides progress, shows a message, and is logged and
 * reported.
 */
package app.claim.pdf

import android.os.Bundle
import app.claim.state.AppUtils
import app.logging.AppLogger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import ua.gov.lanrodex.App
import ua.gov.lanrodex.R
import ua.gov.lanrodex.penscardappeal.QuaviNixAppealStepThree
import java.io.File

class FileResizeCoroutine(
    private val appeal: QuaviNixAppealStepThree,
    private val files: ArrayList<File?>
) {

    suspend fun invokeSuspend(coroutineScope: CoroutineScope) {
        try {
            // Warn when more than 9 files were added
            if (files.size > 9) {
                // The warning does not stop processing; every file is still resized.
                appeal.showMessage(appeal.getString(R.string.too_much_claim_files_added), true)
            }

            appeal.showProgress()

            val startTime = System.currentTimeMillis()
            var filesLengthSum: Long = 0

            for (f in files) {
                // Sizes are read before resizing, so this is the input total; a null entry adds 0.
                filesLengthSum += f?.length() ?: 0L

                val result = withContext(Dispatchers.IO) {
                    appeal.resizeImage(f)
                }

                if (result != null) {
                    appeal.addChosenFile(f)
                }
            }

            appeal.hideProgress()

            val endTime = System.currentTimeMillis()
            val resizeTime = endTime - startTime
            // Integer division truncates to whole MiB, e.g. 3,500,000 bytes becomes 3417 KiB, then
            // 3.
            filesLengthSum = filesLengthSum / 1024 / 1024

            AppLogger.logValues(coroutineScope, "${files.size} files resized in $resizeTime, init file size $filesLengthSum")

            val bundle = Bundle()
            bundle.putString("file_size_sum ", filesLengthSum.toString())
            bundle.putString("file_count ", files.size.toString())
            // Milliseconds are truncated to whole seconds, e.g. 2750 becomes 2.
            bundle.putString("resize_time ", (resizeTime / 1000).toString())

            bundle.putString(
                "claim_file_resize_result ",
                "Count ${files.size}. "
                        + "Sum $filesLengthSum. "
                        + "Time ${resizeTime / 1000}"
            )

            App.requireAnalytics().logEvent("claim_file_resize_result ", bundle)
        }  catch (ex: Exception) {
            appeal.hideProgress()
            var errorMessage = ex.message
            if (errorMessage == null)
                // Falls back to a generic string when the exception has no message.
                errorMessage =
                    App.getContext().getString(R.string.error_message)

            appeal.showMessage(errorMessage ?: "")
            AppLogger.logValues(coroutineScope, "File add exception $ex")
            AppUtils.helper.reportException(ex)
        } finally {
            // Runs on both paths, so after an error hideProgress is called twice.
            appeal.hideProgress()
        }
    }
}
