/*
 * Signs the user data and the claim files with the ECP interactor held by the presenter, then
 * hands both results back to that presenter. Each signing step runs on Dispatchers.IO, one after
 * the other. If the presenter's interactor is null, both results are null and the presenter
 * reports a JSON signing failure.
 */
package app.claim.pdf

import app.vpp.response.BankDirectory
import com.google.gson.Gson
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import ua.gov.lanrodex.models.auth.Acsk
import ua.gov.lanrodex.models.claim.ClaimFile

class SendUserDataJob(
    private val presenter: StepFourPresenter,
    private val userData: BankDirectory,
    private val authKey: Acsk,
    private val keyFile: File,
    private val password: String,
    private val files: ArrayList<ClaimFile>
) {
    // Signs the serialized user data first, then the attached files, and hands both results to the presenter.
    suspend fun run() {
        val signJsonResult = withContext(Dispatchers.IO) {
            // Gson serializes the user data first, so the signature covers that JSON text.
            presenter.interactor?.signFile(Gson().toJson(userData), authKey, keyFile, password)
        }
        val signFilesResult = withContext(Dispatchers.IO) {
            presenter.interactor?.signClaimFiles(files, authKey, keyFile, password)
        }
        presenter.sendClaim(signJsonResult, signFilesResult)
    }
}
