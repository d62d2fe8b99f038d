package app.zalritor.watch

import app.claim.core.state.AppUtils
import app.logging.AppLogger
import java.io.File
import java.io.IOException
import l.I
import o.w

/**
 * Turns a download response into a Triple of saved flag, file and error message. IOException is
 * passed on as an error.
 */
class VerificationFileDownloader(
    val presenter: ZalriTorPresenter
) : g.a.c.c_2<Any, Any> {

    override fun a(value: Any?): Any? {
        val response = value as w<I>

        return try {
            AppLogger.logValues(presenter, "Download Verification file. Response code ${response.a.g}")
            if (response.a()) {
                // Takes the file name from Content-Disposition after removing "inline; filename=".
                // If the header is missing or gives no usable name, it uses the current millis
                // plus ".pdf", e.g. "1700000000000.pdf".
                val fileName: String = (response.a.j.a("Content-Disposition")?.replace("inline; filename=", "")
                    ?.let { baseFileName(it) }
                    ?: System.currentTimeMillis()
                    .toString() + ".pdf")

                val fileCreated = AppUtils.createFile(fileName)

                // A response without a body counts as not saved, but the created file is still
                // returned.
                val filesaved = response.b?.let { AppUtils.saveFile(it, fileCreated, presenter.view) } ?: false

                val result = Triple(filesaved, fileCreated, "")

                g.a.e_2.a(result)
            } else {
                val message: String = AppUtils.getErrorMessage(response)
                val result = Triple(false, null, message)
                g.a.e_2.a(result)
            }
        } catch (e: IOException) {
            AppLogger.logValues(presenter, "Can't download Verification file. Flat Map Exception ${e.stackTrace}")
            g.a.e_2.a(e)
        }
    }

    /**
     * Keeps only the last path part, with backslashes treated as separators, so "a\\b/c.pdf" gives
     * "c.pdf". It returns null for an empty name, "." or "..".
     */
    private fun baseFileName(name: String): String? {
        val base = File(name.replace('\\', '/')).name
        return if (base.isEmpty() || base == "." || base == "..") null else base
    }
}
