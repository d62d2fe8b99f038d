package app.claim.dictionary

import app.claim.core.state.AppUtils
import com.google.gson.Gson
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File
import ua.gov.lanrodex.models.auth.Acsk
import ua.gov.lanrodex.models.claim.Claim
import ua.gov.lanrodex.models.claim.ClaimFile

class SendUserDataCoroutine(
    val presenter: ClaimSigner,
    val claim: Claim,
    val authKey: Acsk,
    val pdfFile: File?,
    val encryptionKey : String?,
    val files: ArrayList<ClaimFile>?
) {
    suspend fun invoke() {
        // Signing runs on Dispatchers.IO; a null repository gives null signatures and still proceeds to
        // submission.
        val claimSigns = withContext(Dispatchers.IO) {
            val signs = presenter.repository?.signFile(Gson().toJson(claim), authKey,
                pdfFile, encryptionKey)
            signs
        }

        // The generated claim PDF is sent along with the attached files
        val claimFile = BaseFormFragment.claimFile
        if (claimFile != null) {
            // When files is null the claim PDF is silently skipped and never signed as an
            // attachment.
            files?.add(claimFile)
        }

        // File signing rethrows the library's failures; they are reported like a failed signature.
        val fileSings = try {
            withContext(Dispatchers.IO) {
                val signs = presenter.repository?.signClaimFiles(files, authKey,
                    pdfFile, encryptionKey)
                signs
            }
        } catch (e: Exception) {
            AppUtils.logException(e)
            Pair(false, null)
        }

        // Runs only after both signing steps complete, because each withContext suspends until it
        // finishes.
        presenter.submitClaim(claimSigns, fileSings)
    }

}
