/*
 * Builds a signed claim from the two signing results, submits it through the storage service and
 * handles the outcome on the main thread. The JSON signature is checked first, then the file
 * signing. If either fails, the matching error string is shown and logged and no request is sent.
 * An accepted response removes the saved draft, its file list entry and the signed local files.
 * Other responses and transport errors are shown to the view.
 */
package app.claim.pdf

import app.auth.ecp.EcpAuth
import app.main.core.util.AppUtils
import app.claim.state.SharedPrefUtils
import app.claim.ui2.Presenter
import app.claim.ui2.ViewContract
import app.logging.AppLogger
import java.io.File
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.observers.DisposableSingleObserver
import io.reactivex.schedulers.Schedulers
import retrofit2.Response
import ua.gov.lanrodex.App
import ua.gov.lanrodex.R
import ua.gov.lanrodex.models.claim.ClaimFile
import ua.gov.lanrodex.models.claim.SignedClaim

class StepFourPresenter : Presenter<ViewContract>() {

    /**
     * SendUserDataJob signs through this field. While it is null, that job passes null results,
     * which sendClaim treats as a JSON signing failure.
     */
    var interactor: EcpAuth? = null

    override fun attach() {
    }

    /**
     * Logged durations are measured from this value. It stays 0 unless something outside this
     * class assigns it.
     */
    var requestStartTime = 0L

    fun sendClaim(
        signJsonResult: Pair<Boolean, String>?,
        signFilesResult: Pair<Boolean, ArrayList<ClaimFile>?>?
    ) {
        // Success means a non-null pair whose first value is true. The second value is the
        // signature placed in sign.
        if (signJsonResult != null && signJsonResult.first) {
            if (signFilesResult != null && signFilesResult.first) {
                val claim = SignedClaim().apply {
                    appealType = "VPP"
                    sign = signJsonResult.second
                    // docsList may be null if signing returned no list. The log line then prints a
                    // null size.
                    docsList = signFilesResult.second
                }
                AppLogger.logValues(this, "File list size = ${signFilesResult.second?.size}")
                // The request runs on the io scheduler, and its callbacks run on the Android main
                // thread, where the view is updated.
                App.dagger.createStorage().sendSignedClaim(claim)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(object : DisposableSingleObserver<Response<Void>>() {
                            // response may be null; the else branch then passes the null response
                            // to the error helpers.
                            override fun onSuccess(response: Response<Void>?) {
                                // Measured in milliseconds, so a start of 1000 and a current time
                                // of 3500 logs 2500.
                                val duration = System.currentTimeMillis() - requestStartTime
                                AppLogger.logValues(
                                    this@StepFourPresenter,
                                    "Digital Doc query completed in $duration. Server response ${response?.code()}"
                                )
                                view?.hideProgress()
                                // With Retrofit, isSuccessful holds only for codes 200 to 299. A
                                // 400 or a null response goes to the else branch.
                                if (response != null && response.isSuccessful) {
                                    view?.release()
                                    // Drop the saved draft and its attached files once the claim is accepted
                                    SharedPrefUtils.getInstance().remove(
                                        AppealStepFragment.getPrefsKey()
                                    )
                                    // The file list key is the prefix followed by the claim id, so
                                    // claim id 42 gives "FILES_SP_KEY42".
                                    SharedPrefUtils.getInstance().remove(
                                        "FILES_SP_KEY${AppealStepFragment.getClaimId()}"
                                    )
                                    // Each signed file is deleted at its local path. The Boolean
                                    // returned by delete is ignored.
                                    signFilesResult.second?.forEach {
                                        val file = File(it.path)
                                        file.delete()
                                    }
                                    AppealStepFragment.clearClaim(null)
                                } else {
                                    // Both helpers receive the same response, even when it is
                                    // null.
                                    val message = AppUtils.parseErrorMessage(response)
                                    AppUtils.showResponseError(view, response)
                                    view?.showMessage(message, true)
                                }
                            }

                            override fun onError(e: Throwable) {
                                AppLogger.logValues(
                                    this@StepFourPresenter,
                                    "Digital Doc query completed with error in ${System.currentTimeMillis() - requestStartTime}. Error: $e"
                                )
                                view?.hideProgress()
                                // The error is shown to the view first, then reported.
                                AppUtils.showError(e, view)
                                AppUtils.report(e)
                            }
                        })
            } else {
                // Like the JSON signing failure, this branch shows the message to the view and
                // logs it.
                view?.hideProgress()
                // Reached when the file result is null or its first value is false.
                val message: String = App.getAppContext().getString(R.string.claim_error_during_file_signing)
                view?.showMessage(message)
                AppUtils.logException(Exception(message))
            }
        } else {
            // Also reached when the JSON result is null, for example when there was no interactor
            // to sign with.
            view?.hideProgress()
            val message: String = App.getAppContext().getString(R.string.claim_error_during_json_signing)
            view?.showMessage(message)
            AppUtils.logException(Exception(message))
        }
    }
}
