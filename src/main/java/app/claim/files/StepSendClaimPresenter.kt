/*
 * Sends a finished claim to the server, either as a signed new claim or as an edited or appeal
 * claim, and handles the reply. The sendClaim extension passes in signing results as pairs of a
 * success flag and a payload. The two send methods check these flags, build a SignedClaim or
 * EditedClaim, and post it through the storage from App.dagger. Replies go to onClaimResponse and
 * transport errors go to onClaimError. A successful reply clears the saved form state in shared
 * preferences and ClaimFormBase, and deletes the claim's local files. Each signing failure and
 * both reply handlers end the progress overlay.
 */
package app.claim.files

import app.auth.ecp.EcpAuth
import app.claim.state.AppUtils
import app.claim.state.SharedPrefUtils
import app.claim.ui2.Presenter
import app.claim.ui2.ViewContract
import app.logging.AppLogger
import android.os.Bundle
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.observers.DisposableSingleObserver
import io.reactivex.schedulers.Schedulers
import retrofit2.Response
import ua.gov.lanrodex.App
import ua.gov.lanrodex.R
import ua.gov.lanrodex.models.claim.Claim
import ua.gov.lanrodex.models.claim.ClaimFile
import ua.gov.lanrodex.models.claim.EditedClaim
import ua.gov.lanrodex.models.claim.SignedClaim
import java.io.File

class StepSendClaimPresenter : Presenter<ViewContract>() {
    /**
     * Elapsed times logged in onClaimResponse and onClaimError are measured from this value.
     */
    private var startTime: Long = 0
    /**
     * The sendClaim extension calls this null-safely. When it is null, both signing results are
     * null, and the send methods take their signing-failure branch.
     */
    var encryptor: EcpAuth? = null

    /**
     * Nothing is prepared on attach; work starts only when sendClaim runs.
     */
    override fun attach() {}

    /**
     * Posts only when file signing succeeded; otherwise the progress is ended, the message shown
     * and the error logged.
     */
    fun sendEditedClaim(appealType: String, files: Pair<Boolean, ArrayList<ClaimFile>?>?) {
        // A null pair counts as failure just like a false flag, so a missing encryptor ends here
        // with the file-signing message.
        if (files != null && files.first) {

            val claim = EditedClaim()
            claim.appealType = appealType
            // The appeal id is taken from the shared form state; step five sets it when it is
            // opened from an appeal.
            claim.id = ClaimFormBase.step

            // The list may still be null when the flag is true. The log below then prints a null
            // size.
            claim.docsList = files.second

            AppLogger.logValues(this, "File list size = ${files.second?.size}")

            // The request runs on the IO scheduler and its result arrives on the main thread, so
            // both handlers can touch the view.
            App.dagger.createStorage().sendEditedClaim(claim)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : DisposableSingleObserver<Response<Void>>() {
                        override fun onSuccess(response: Response<Void>) {
                            onClaimResponse(response)
                        }

                        override fun onError(e: Throwable) {
                            onClaimError(e)
                        }
                    })
        } else {
            val msg = App.getContext().getString(R.string.claim_error_during_file_signing)
            view?.hideProgress()
            view?.showMessage(msg, false)
            AppUtils.helper.logError(Exception(msg))
        }
    }

    /**
     * Content signing is checked before file signing. Either failure ends the progress, shows a
     * message and logs it.
     */
    fun sendSignedClaim(appealType: String,
                        content: Pair<Boolean, String?>?,
                        files: Pair<Boolean, ArrayList<ClaimFile>?>?) {
        // For example, content (true, sig) with files (false, list) fails the inner check and
        // shows the file-signing message. A null content shows the JSON-signing message whatever
        // the files are.
        if (content != null && content.first) {
            if (files != null && files.first) {

                val claim = SignedClaim()
                claim.appealType = appealType

                // This is the signed claim JSON returned by signFile.
                claim.sign = content.second
                claim.docsList = files.second

                AppLogger.logValues(this, "File list size = ${files.second?.size}")

                App.dagger.createStorage().sendSignedClaim(claim)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(object : DisposableSingleObserver<Response<Void>>() {
                            override fun onSuccess(response: Response<Void>) {
                                onClaimResponse(response)
                            }

                            override fun onError(e: Throwable) {
                                onClaimError(e)
                            }
                        })
            } else {
                val msg = App.getContext().getString(R.string.claim_error_during_file_signing)
                view?.hideProgress()
                view?.showMessage(msg, false)
                AppUtils.helper.logError(Exception(msg))
            }
        } else {
            // hideProgress ends the blocking progress overlay.
            view?.hideProgress()
            val msg = App.getContext().getString(R.string.claim_error_during_json_signing)
            view?.showMessage(msg, false)
            AppUtils.helper.logError(Exception(msg))
        }
    }

    private fun onClaimResponse(response: Response<Void>?) {
        val time = System.currentTimeMillis() - startTime
        AppLogger.logValues(this, "Claim query completed in $time. Server response ${response?.code()}")

        // Only a non-null reply with a 2xx code counts as success; anything else takes the error
        // branch.
        if (response != null && response.isSuccessful) {
            with(SharedPrefUtils.instance) {
                // A null storageKey falls back to removing the empty key. The in-memory claim is
                // then replaced by a blank Claim, so the form restarts empty.
                editor?.remove(ClaimFormBase.storageKey ?: "")?.commit()
                ClaimFormBase.claim = Claim()

                // The saved file list lives under FILES_SP_KEY joined to the same storage key, so
                // both entries are cleared together.
                editor?.remove("FILES_SP_KEY" + ClaimFormBase.storageKey)?.commit()
                ClaimFormBase.files.clear()

                // The index and code are joined with no separator. For example, index 2 and code
                // AB give <filesDir>/2AB.
                val path = App.getContext().filesDir.toString() +
                        File.separator +
                        ClaimFormBase.selectedIndex.toString() +
                        ClaimFormBase.claimCode
                // listFiles returns null when the folder is missing, and then nothing is deleted.
                File(path).listFiles()?.forEach {
                    it.delete()
                }
            }

            // The elapsed milliseconds are sent as a string parameter.
            App.requireAnalytics()
                    .logEvent("claim_success", Bundle().apply { putString("claim_success", "$time") })

            view?.release()
        } else {
            val message = AppUtils.helper.getErrorMessage(response)
            view?.showMessage(message, true)
            // The parameter joins the code and the message, for example "500. <message>". A null
            // reply gives "null. <message>".
            App.requireAnalytics().logEvent("claim_not_success",
                    Bundle().apply {
                        putString(
                                "claim_not_success",
                                "${response?.code()}. $message"
                        )
                        putString("claim_not_success_time", "$time")
                    })

            // The error message is shown first; the helper then reacts to the reply, with the view
            // passed to it.
            AppUtils.helper.handleResponseError(view, response)
        }
        // Progress is ended on both outcomes, after the view has been released or handled.
        view?.hideProgress()
    }

    /**
     * Both send methods route transport failures here. The overlay is hidden before the helper
     * handles the error for the view.
     */
    fun onClaimError(e: Throwable) {
        val time = System.currentTimeMillis() - startTime
        AppLogger.logValues(this, "Claim query completed with error in $time. Server response $e")
        view?.hideProgress()
        AppUtils.helper.handleError(e, view)
        AppUtils.helper.logException(e)
    }
}
