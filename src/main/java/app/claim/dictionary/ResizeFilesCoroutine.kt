/*
 * Resizes a list of files one after another, handing each file that resizes successfully back to
 * the fragment. Progress is shown for the whole run. The total original size is logged and sent as
 * an analytics event together with the elapsed time. Any exception is shown to the user and
 * reported, and progress is hidden again on every exit path.
 */
package app.claim.dictionary

import android.os.Bundle
import app.claim.state.AppUtils
import app.logging.AppLogger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File
import ua.gov.lanrodex.App
import ua.gov.lanrodex.R
import ua.gov.lanrodex.userdata.ChangeUserDataStepFourFragment

class ResizeFilesCoroutine(private val fragment: ChangeUserDataStepFourFragment, private val fileList: ArrayList<File?>) {

	suspend fun resize(coroutineScope: CoroutineScope) {
		try {
			// Ten or more files only trigger a warning, and every file is still processed.
			if (fileList.size > 9) {
				fragment.showMessage(
					fragment.getString(R.string.too_much_claim_files_added),
					true
				)
			}

			fragment.showProgress()
			val start = System.currentTimeMillis()
			var size = 0L
			fileList.forEach { file ->
				size += file?.length() ?: 0L
				// withContext suspends until this file is done, so files are resized strictly in
				// sequence and addFile runs back on the caller's context.
				val compressResult = withContext(Dispatchers.IO) {
					fragment.resizeFile(file)
				}
				if (compressResult != null)
					fragment.addFile(file)
			}
			fragment.hideProgress()
			val time = System.currentTimeMillis() - start
			// Integer division truncates, for example 3,500,000 bytes becomes 3417 and then 3 MiB.
			size = size / 1024 / 1024

			AppLogger.logValues(coroutineScope, "${fileList.size} files resized in $time, init file size $size")
			logAnalytics(time, size, fileList.size)

		} catch (e: Exception) {
			fragment.hideProgress()
			fragment.showMessage(e.message ?: App.getAppContext().getString(R.string.error_message))
			AppLogger.logValues(coroutineScope, "File add exception $e")
			AppUtils.report(e)
		} finally {
			fragment.hideProgress()
		}

	}

	private fun logAnalytics(time: Long, size: Long, quantity: Int) {
		val params = Bundle()
		params.putString("file_size_sum ", size.toString())
		params.putString("file_count ", quantity.toString())
		// Truncates to whole seconds, so 1999 ms is logged as 1.
		params.putString("resize_time ", (time / 1000).toString())
		params.putString("claim_file_resize_result ", "Count $quantity. Sum $size. Time ${time / 1000}")
		App.requireAnalytics().logEvent("claim_file_resize_result ", params)
	}


}
