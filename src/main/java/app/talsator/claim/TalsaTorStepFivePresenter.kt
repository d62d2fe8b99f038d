/*
 * Signs a TalsaTor claim, uploads it and, on success, clears the locally kept draft. sendTalsaTor
 * signs the model's JSON and the attached files on the IO dispatcher through the repository, then
 * passes both results to sendSignedClaim. That method checks each signature flag, builds a
 * SignedClaim and sends it through the API, running the request on io and observing on the main
 * thread. repository must be set before sendTalsaTor, and requestStartTime is read only for the
 * logged durations.
 */
package app.talsator.claim

import app.auth.ecp.EcpAuth
import app.claim.core.state.AppUtils
import app.claim.state.SharedPrefUtils
import app.logging.AppLogger
import app.claim.ui2.Presenter
import app.claim.ui2.ViewContract
import com.google.gson.Gson
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.observers.DisposableSingleObserver
import io.reactivex.schedulers.Schedulers
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import retrofit2.Response
import ua.gov.lanrodex.App
import ua.gov.lanrodex.R
import ua.gov.lanrodex.models.auth.Acsk
import ua.gov.lanrodex.models.talsator.TalsaTorModel
import ua.gov.lanrodex.models.claim.ClaimFile
import ua.gov.lanrodex.models.claim.SignedClaim
import java.io.File

class TalsaTorStepFivePresenter : Presenter<ViewContract>() {
    /**
     * When null, the safe calls in sendTalsaTor give null results, which sendSignedClaim treats as
     * a failed JSON signature.
     */
    var repository: EcpAuth? = null
    var requestStartTime: Long = 0

    override fun attach() {}

    /**
     * Отправить заявку с подписью на сервер
     *
     * @param digitalSignResult    результат подписи файла-заявки
     * @param documentsSignResults результат подписи документов
     */
    fun sendSignedClaim(
            digitalSignResult: Pair<Boolean, String>?,
            documentsSignResults: Pair<Boolean, ArrayList<ClaimFile>?>?
    ) {
        // The JSON signature is checked first, so when both signatures fail only the JSON signing
        // error is shown.
        if (digitalSignResult != null && digitalSignResult.first) {
            if (documentsSignResults != null && documentsSignResults.first) {
                val claim = SignedClaim()
                claim.appealType = "AOUTOPENS"
                claim.sign = digitalSignResult.second
                // second may be null even when first is true; the request is then sent with a null
                // list.
                claim.docsList = documentsSignResults.second
                AppLogger.logValues(this,
                        "File list size = ${documentsSignResults.second?.size}")

                // A new Single is built per call; subscribeOn(io) keeps the request off the main
                // thread and observeOn(main) lets the callbacks touch the view.
                val observable = App.requireComponent()
                        .api()
                        .sendSignedClaim(claim)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())

                observable.subscribe(object : DisposableSingleObserver<Response<Void>>() {
                    override fun onSuccess(resp: Response<Void>) {
                        val queryPassedTime = System.currentTimeMillis() - requestStartTime
                        AppLogger.logValues(this@TalsaTorStepFivePresenter,
                                "Digital Doc query completed in $queryPassedTime. " +
                                        "Server response ${resp?.code()}"
                        )

                        // Here hideProgress ends the progress state on every outcome.
                        view?.hideProgress()
                        // Any non-2xx response goes to showResponseError, and the stored draft and
                        // files are kept.
                        if (resp.isSuccessful()) {
                            view?.release()
                            // Удаление файлов, остатков заявки
                            SharedPrefUtils.getInstance().editor?.remove("FILES_SP_KEY" + ClaimFormFragment.getFileListKey())
                            SharedPrefUtils.getInstance().editor?.commit()
                            SharedPrefUtils.getInstance().editor?.remove(ClaimFormFragment.getModelKey())
                            SharedPrefUtils.getInstance().editor?.commit()
                            // Every file in the TalsaTor directory is deleted, then the generated
                            // claim PDF and its static reference, so nothing of the sent claim
                            // stays on disk.
                            val talsaTorDir = File(App.dagger.schedulerProvider.get().getTalsaTorDirectory())
                            // listFiles returns null if the folder is missing or unreadable.
                            talsaTorDir.listFiles()?.forEach { file -> file.delete() }
                            ClaimFormFragment.getClaimFile()?.path?.let { File(it).delete() }
                            ClaimFormFragment.setClaimFile(null)
                        } else {
                            AppUtils.showResponseError(view, resp)
                        }
                    }

                    override fun onError(e: Throwable) {
                        AppLogger.logValues(this@TalsaTorStepFivePresenter,
                                "Digital Doc query completed with error in " +
                                        (System.currentTimeMillis() - requestStartTime) +
                                        ". Error: " + e
                        )
                        view?.hideProgress()
                        AppUtils.handleSocketTimeout(e, view)
                        AppUtils.logException(e)
                    }
                })
            } else {
                // A failed file signature ends the progress state and is shown and logged.
                view?.hideProgress()
                val err = App.getAppContext().getString(R.string.claim_error_during_file_signing)
                view?.showMessage(err)
                AppUtils.logException(Exception(err))
            }
        } else {
            view?.hideProgress()
            val err = App.getAppContext().getString(R.string.claim_error_during_json_signing)
            view?.showMessage(err)
            AppUtils.logException(Exception(err))
        }
    }

    suspend fun sendTalsaTor(talsaTorModel: TalsaTorModel, certificate: Acsk, pdfFile: File?, password: String?,
                             claimFiles: ArrayList<ClaimFile>?) {
        // Signing runs on the IO dispatcher and the coroutine suspends until it returns; the
        // result is null when repository is null.
        val jsonEncrypt = withContext(Dispatchers.IO) { repository?.signFile(Gson().toJson(talsaTorModel), certificate, pdfFile, password) }
        // The stored claim PDF, if any, is appended in place to the caller's list; when claimFiles
        // is null it is not added.
        ClaimFormFragment.getClaimFile()?.let { if(claimFiles != null) claimFiles.add(it) }
        // File signing rethrows the library's failures; they are reported like a failed signature.
        val filesEncrypt = try {
            withContext(Dispatchers.IO) { repository?.signClaimFiles(claimFiles, certificate, pdfFile, password) }
        } catch (e: Exception) {
            AppUtils.logException(e)
            // Pair(false, null) sends sendSignedClaim into the file-signing error branch, provided
            // the JSON signature succeeded.
            Pair(false, null)
        }
        // sendSignedClaim runs on the caller's coroutine context, not IO, after both signings have
        // finished.
        sendSignedClaim(jsonEncrypt, filesEncrypt)
    }
}
