/*
 * Runs resizeFile for each picked file on the IO dispatcher and adds every file whose resize
 * returns non-null to the fragment's chosen files, with progress shown meanwhile. It then logs the
 * count, original total size and elapsed time, and sends them as an analytics event. Any exception
 * hides progress, shows its message and logs the error.
 */
package app.claim.files

import android.os.Bundle
import app.logging.AppLogger
import app.claim.state.AppUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import java.io.File
import kotlinx.coroutines.withContext
import ua.gov.lanrodex.App
import ua.gov.lanrodex.R
import ua.gov.lanrodex.claims.claim.StepFiveFragment

/**
 * Compress provided image files
 */
suspend fun StepFiveFragment.resizeFiles(claimFragment: StepFiveFragment, files: ArrayList<File?>, scope: CoroutineScope) =
        try {
            // More than nine files only shows a warning, and all files are still processed.
            if (files.size > 9) {
                showMessage(getString(R.string.too_much_claim_files_added), true)
            }
            showProgress()
            val startTime = System.currentTimeMillis()
            var initFileSize = 0L
            for (i in files) {
                // Each length is read before resizeFile runs on that file, and a null entry counts
                // as zero.
                initFileSize += i?.length() ?: 0L
                val resized = withContext(Dispatchers.IO) { claimFragment.resizeFile(i) }
                if (resized != null) {
                    // The original File is added, not the value returned by resizeFile.
                    claimFragment.addChosenFile(i)
                }
            }
            hideProgress()
            val packageTime = System.currentTimeMillis() - startTime
            // Integer division floors the value. 1,500,000 bytes becomes 1464 and then 1, and
            // anything under 1 MB becomes 0.
            initFileSize = initFileSize / 1024 / 1024  // in mb
            AppLogger.logValues(scope, "${files.size} files resized in $packageTime, init file size $initFileSize")
            val params = Bundle()
            params.putString("file_size_sum ", initFileSize.toString())
            params.putString("file_count ", files.size.toString())
            // packageTime is in milliseconds, so this sends whole seconds.
            params.putString("resize_time ", (packageTime / 1000).toString())
            params.putString("claim_file_resize_result ", "Count ${files.size}. Sum $initFileSize. Time ${packageTime / 1000}")
            App.firebaseAnalytics.logEvent("claim_file_resize_result ", params)
        } catch (e: Exception) {
            // Progress is hidden here and again in finally, so it is hidden on every exit path.
            hideProgress()
            showMessage(e.message ?: App.getContext().getString(R.string.error_message))
            AppLogger.logValues(scope, "File add exception $e")
            AppUtils.helper.logError(e)
        } finally {
            hideProgress()
        }
