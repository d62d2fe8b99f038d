package app.claim.state

import app.logging.AppLogger
import app.claim.ui2.ViewContract
import java.io.File
import java.io.IOException
import l.I
import o.w

/**
 * Saves the body of a KMES file download response to disk.
 * Emits a Triple(success, file, errorMessage).
 */
class KmesDownloadMapper(
    private val authView: AppealActions,
    private val kmesFileName: String,
    private val downloadCallback: ViewContract
) : g.a.c.c_2<w<I>, g.a.e_2<Triple<Boolean, File?, String>>> {

    /**
     * A false t.a() becomes Triple(false, null, parsed message) instead of an error. Only
     * IOException is passed to g.a.e_2.a(e).
     */
    override fun a(t: w<I>): g.a.e_2<Triple<Boolean, File?, String>> {
        try {
            AppLogger.logValues(authView, "Download Kmes file. Response code ${t.a.g}")
            if (t.a()) {
                val file = AppUtils.getDownloadFile(kmesFileName)
                // A null body gives Triple(false, file, ""), which KmesSaveConsumer reports with
                // the generic error_message.
                val result = t.b as I?
                val success = if (result != null) AppUtils.saveResponseToFile(result, file, downloadCallback) else false
                return g.a.e_2.a(Triple(success, file, ""))
            } else {
                AppLogger.logValues(authView, "Can't download kmes file $kmesFileName. Response code ${t.a.g}")
                val errorMessage = AppUtils.parseErrorMessage(t)
                return g.a.e_2.a(Triple(false, null, errorMessage))
            }
        } catch (e: IOException) {
            AppLogger.logValues(authView, "Can't download kmes file $kmesFileName. Flat Map Exception $e")
            // showProgress is called here too, so every path ends the same way as in both
            // consumers.
            downloadCallback.showProgress()
            return g.a.e_2.a(e)
        }
    }
}
