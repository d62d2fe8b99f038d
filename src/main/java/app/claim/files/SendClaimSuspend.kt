package app.claim.files

import app.logging.AppLogger
import com.google.gson.Gson
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import ua.gov.lanrodex.App
import ua.gov.lanrodex.R
import ua.gov.lanrodex.models.auth.Acsk
import ua.gov.lanrodex.models.claim.Claim
import ua.gov.lanrodex.models.claim.ClaimFile
import java.io.File

/**
 * Signs the claim content and its attachments off the main thread, then posts either an edited or
 * a new signed claim. Any exception from signing or dispatch is shown to the user and logged.
 */
suspend fun StepSendClaimPresenter.sendClaim(
    claim: Claim,
    key: Acsk,
    ftp: File,
    pass: String,
    files: ArrayList<ClaimFile>,
    isEditedOrAppealClaim: Boolean,
    appealType: String,
) {
    try {
        // The claim JSON is signed first, then the attached files
        val contentSigning = withContext(Dispatchers.IO) {
            encryptor?.signFile(Gson().toJson(claim), key, ftp, pass)
        }

        val filesSigning = withContext(Dispatchers.IO) {
            // If encryptor is null both results are null, and the send methods treat that as a
            // signing failure.
            encryptor?.signClaimFiles(files, key, ftp, pass)
        }

        // Edited or appeal claims send only the signed files; the content signature is discarded.
        if (isEditedOrAppealClaim) {
            sendEditedClaim(appealType, filesSigning)
        } else {
            sendSignedClaim(appealType, contentSigning, filesSigning)
        }
    } catch (e: Exception) {
        // hideProgress ends the blocking progress overlay.
        view?.hideProgress()
        // signClaimFiles wraps the library error: the user sees the library's own message
        view?.showMessage((e.cause ?: e).message ?: App.getContext().getString(R.string.error_message), false)
        AppLogger.logValues(this, "Encryption exception $e")
        AppLogger.logException(e)
    }
}
