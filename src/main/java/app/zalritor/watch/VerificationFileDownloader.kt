/*
 * Turns a file download response into a Triple of (saved, file, message) wrapped in an Observable,
 * for use inside a flat map. A successful response is written to a download file named from the
 * Content-Disposition header. A failed response gives (false, null, error message), and an
 * IOException becomes an error Observable.
 */
package app.zalritor.watch

import app.claim.core.state.AppUtils
import app.logging.AppLogger
import java.io.File
import java.io.IOException
import io.reactivex.Observable
import io.reactivex.functions.Function
import okhttp3.ResponseBody
import retrofit2.Response

class VerificationFileDownloader(
    val presenter: ZalriTorPresenter
) : Function<Response<ResponseBody>, Observable<Triple<Boolean, File?, String>>> {

    override fun apply(value: Response<ResponseBody>): Observable<Triple<Boolean, File?, String>> {
        val response = value

        return try {
            AppLogger.logValues(presenter, "Download Verification file. Response code ${response.code()}")
            if (response.isSuccessful) {
                // Only the exact prefix "inline; filename=" is removed. "inline; filename=a/b.pdf"
                // gives "b.pdf". A missing header or an unusable base name gives the current
                // millisecond time plus ".pdf".
                val fileName: String = (response.headers().get("Content-Disposition")?.replace("inline; filename=", "")
                    ?.let { baseFileName(it) }
                    ?: System.currentTimeMillis()
                    .toString() + ".pdf")

                val fileCreated = AppUtils.getDownloadFile(fileName)

                // A null body counts as not saved, but the file object is still returned.
                val filesaved = response.body()?.let { AppUtils.saveResponseToFile(it, fileCreated, presenter.view) } ?: false

                // On success the message is empty; VerificationFileSaveConsumer reads the message
                // only when saved is false.
                val result: Triple<Boolean, File?, String> = Triple(filesaved, fileCreated, "")

                Observable.just(result)
            } else {
                val message: String = AppUtils.getErrorMessage(response)
                val result: Triple<Boolean, File?, String> = Triple(false, null, message)
                Observable.just(result)
            }
        } catch (e: IOException) {
            AppLogger.logValues(presenter, "Can't download Verification file. Flat Map Exception ${e.stackTrace}")
            Observable.error(e)
        }
    }

    /**
     * Turns backslashes into slashes so File.name keeps only the last path segment: "..\\x.pdf"
     * gives "x.pdf". Returns null for "", "." and "..".
     */
    private fun baseFileName(name: String): String? {
        val base = File(name.replace('\\', '/')).name
        return if (base.isEmpty() || base == "." || base == "..") null else base
    }
}
