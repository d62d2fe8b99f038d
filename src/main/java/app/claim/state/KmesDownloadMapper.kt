package app.claim.state

import app.main.core.util.AppUtils
import app.logging.AppLogger
import app.claim.ui2.ViewContract
import java.io.File
import java.io.IOException
import io.reactivex.Observable
import io.reactivex.functions.Function
import okhttp3.ResponseBody
import retrofit2.Response

/**
 * Saves the body of a KMES file download response to disk.
 * Emits a Triple(success, file, errorMessage).
 */
class KmesDownloadMapper(
    private val authView: AppealActions,
    private val kmesFileName: String,
    private val downloadCallback: ViewContract
) : Function<Response<ResponseBody>, Observable<Triple<Boolean, File?, String>>> {

    /**
     * An unsuccessful response becomes Triple(false, null, parsed message) instead of an error.
     * Only IOException is passed on as Observable.error(e).
     */
    override fun apply(t: Response<ResponseBody>): Observable<Triple<Boolean, File?, String>> {
        try {
            AppLogger.logValues(authView, "Download Kmes file. Response code ${t.code()}")
            if (t.isSuccessful) {
                val file = AppUtils.getDownloadFile(kmesFileName)
                // A null body gives Triple(false, file, ""), which KmesSaveConsumer reports with
                // the generic error_message.
                val result = t.body()
                val success = if (result != null) AppUtils.saveResponseToFile(result, file, downloadCallback) else false
                return Observable.just(Triple(success, file, ""))
            } else {
                AppLogger.logValues(authView, "Can't download kmes file $kmesFileName. Response code ${t.code()}")
                val errorMessage = AppUtils.parseErrorMessage(t)
                return Observable.just(Triple(false, null, errorMessage))
            }
        } catch (e: IOException) {
            AppLogger.logValues(authView, "Can't download kmes file $kmesFileName. Flat Map Exception $e")
            // hideProgress is called here too, so every path ends the same way as in both
            // consumers.
            downloadCallback.hideProgress()
            return Observable.error(e)
        }
    }
}
