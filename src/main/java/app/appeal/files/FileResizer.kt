/*
 * Compresses the picked files one by one on the IO dispatcher and adds each compressed result to
 * the fragment. It then logs the file count, total original size and elapsed time and sends them
 * as an analytics event. Progress is shown before the loop and hidden after it, in the catch block
 * and in the finally block. An exception stops the remaining files and shows its message.
 */
package app.appeal.files

import android.os.Bundle
import app.appeal.state.AppUtils
import app.logging.AppLogger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import ua.gov.lanrodex.App
import ua.gov.lanrodex.R
import ua.gov.lanrodex.appealsimple.SimpleAppealFileFragment
import java.io.File

internal class FileResizer(private val fragment: SimpleAppealFileFragment, private val files: ArrayList<File?>) {

    suspend fun resizeFileList() {
        try {
            // With more than nine files a message is shown, and every file is still processed.
            if (files.size > 9) {
                val maxFiles = fragment.getString(R.string.too_much_claim_files_added)
                fragment.showMessage(maxFiles, true)
            }

            fragment.showProgress()

            val startTime = System.currentTimeMillis()
            var sizeCounter = 0L

            for (file in files) {
                // A null entry adds zero to the size and is still passed to compression; only
                // non-null results are added to the fragment.
                sizeCounter += file?.length() ?: 0L
                // compression runs off the main thread
                val smallFile = withContext(Dispatchers.IO) { SimpleAppealFileFragment.compressFileFor(fragment, file) }
                if (smallFile != null) {
                    SimpleAppealFileFragment.addFileTo(fragment, smallFile)
                }
            }

            fragment.hideProgress()

            // bytes to megabytes
            sizeCounter /= 1024*1024

            val stopTime = System.currentTimeMillis()

            AppLogger.logValues(fragment,
                "${files.size} files resized in ${stopTime-startTime}, init file size $sizeCounter")

            val firebaseBundle = Bundle()
            firebaseBundle.putString("file_size_sum ", "$sizeCounter")
            firebaseBundle.putString("file_count ", "${files.size}")
            // Elapsed time is sent in whole seconds, while the log line above uses milliseconds.
            firebaseBundle.putString("resize_time ", "${(stopTime - startTime)/1000}")

            val text = "Count ${files.size}. Sum $sizeCounter. Time ${(stopTime-startTime)/1000}"
            firebaseBundle.putString("claim_file_resize_result ", text)
            App.getAnalytics().logEvent("claim_file_resize_result ", firebaseBundle)
        } catch (e: Exception) {
            fragment.hideProgress()
            val string = e.message ?: App.getContext().getString(R.string.error_message)
            fragment.showMessage(string)
            AppLogger.logValues(fragment, "File add exception $e")
            AppUtils.logError(e)
        } finally {
            fragment.hideProgress()
        }
    }
}
