/*
 * Resizes a batch of claim files one at a time for the step-four fragment, adding each file that
 * resizeImage accepts as a file entry, while a progress indicator is shown. It times the whole
 * batch and sums the original file lengths. It then reports count, size and time both to the app
 * log and as an analytics event. Any exception hides progress, shows its message (or a generic
 * error text) and is logged.
 */
package app.talsator.claim

import android.os.Bundle

import app.logging.AppLogger

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import java.io.File

import ua.gov.lanrodex.App
import ua.gov.lanrodex.R
import ua.gov.lanrodex.talsator.TalsaTorStepFourFragment

suspend fun resizeFiles(scope: CoroutineScope, fragment: TalsaTorStepFourFragment, claimFiles: ArrayList<File?>) {
    try {
        // More than nine files only triggers a warning; the loop below still processes every file.
        if (claimFiles.size > 9) {
            fragment.showMessage(
                fragment.getString(R.string.too_much_claim_files_added),
                flag = true
            )
        }
        fragment.showProgress()

        val start = System.currentTimeMillis()

        var initFileSize: Long = 0
        // Null entries count as zero bytes, and because withContext suspends, files are handled
        // one after another rather than in parallel.
        claimFiles.forEach { file ->
            initFileSize += file?.length() ?: 0

            // resizeImage runs on Dispatchers.IO. The file is added only when it returns
            // non-null, yet its length has already been counted in the total.
            withContext(Dispatchers.IO) { fragment.resizeImage(file) }?.let { fragment.addFileEntry(file) }
        }
        fragment.hideProgress()

        val totalTime = System.currentTimeMillis() - start

        // Integer division turns bytes into whole mebibytes, so 5,500,000 bytes becomes 5 and
        // anything under 1,048,576 becomes 0.
        initFileSize = initFileSize / 1024 / 1024
        AppLogger.logValues(
            scope,
            "${claimFiles.size} files resized in $totalTime, init file size $initFileSize"
        )

        val bundle = Bundle()
        bundle.putString("file_size_sum ", initFileSize.toString())
        bundle.putString("file_count ", claimFiles.size.toString())
        // Milliseconds are truncated to whole seconds, so 2,499 ms is reported as 2.
        bundle.putString("resize_time ", (totalTime / 1000).toString())
        bundle.putString(
            "claim_file_resize_result ",
            "Count ${claimFiles.size}. Sum $initFileSize. Time ${totalTime / 1000}")

        App.requireAnalytics().logEvent("claim_file_resize_result ", bundle)

    } catch (ex: Exception) {
        fragment.hideProgress()
        val error = ex.message ?: App.getContext().getString(R.string.error_message)
        fragment.showMessage(error)
        AppLogger.logValues(
            scope,
            "File add exception $ex"
        )
        app.claim.core.state.AppUtils.helper.logException(ex)
    } finally {
        // Runs after both the normal path and the error path, so progress is hidden even when
        // hideProgress was already called.
        fragment.hideProgress()
    }
}
