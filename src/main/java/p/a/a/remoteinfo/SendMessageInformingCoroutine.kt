/*
 * Signs and encrypts a message body on the IO dispatcher, then hands the outcome to
 * RemoteInfoPresenter.sendQuery. The body is serialized to JSON with Gson, signed with the private
 * key read from file and password, and enveloped for the server certificate kept in shared
 * preferences. Success yields (true, data), an EndUserException yields (false, message), and a
 * missing endUser yields null.
 */
package p.a.a.remoteinfo

import com.google.gson.Gson
import com.iit.certificateAuthority.endUser.libraries.signJava.EndUserException
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import ua.gov.lanrodex.MainActivity
import ua.gov.lanrodex.models.auth.Acsk
import ua.gov.lanrodex.models.messageinfo.MessageInformBody
import app.claim.state.SharedPrefUtils
import app.logging.AppLogger

class SendMessageInformingCoroutine(
    private val presenter: RemoteInfoPresenter,
    private val body: MessageInformBody,
    private val acsk: Acsk,
    private val file: File?,
    private val password: String?,
    private val activity: MainActivity?
) {

    suspend fun run(scope: CoroutineScope) {
        // The pair holds the success flag and either the encrypted data or the error message
        val encryptResult: Deferred<Pair<Boolean, String>?> = scope.async(Dispatchers.IO) {

            // A null endUser ends the task with null, which sendQuery treats as failure.
            val endUser = presenter.endUser ?: return@async null

            val bodyStr = Gson().toJson(body)

            try {
                // Steps run in this order: library setup and server settings, then the key, then
                // certificates, then signing.
                endUser.initLibrary()
                endUser.applyServerSettings(acsk)
                endUser.endUser.readPrivateKeyFile(file?.path, password)
                val certificate = endUser.loadCertificatesRaw()
                endUser.endUser.saveCertificates(certificate)
                val info = endUser.endUser.sign(true, bodyStr)
                // The certificate is stored as base64 under AUTH_SERVER_CERT and is decoded before
                // being used as the only recipient.
                val serverCert = SharedPrefUtils.getInstance().getString("AUTH_SERVER_CERT", "");
                val encryptedSInfo = endUser.endUser.base64Decode(serverCert);
                val encryptData = endUser.endUser.envelopToRecipients(arrayListOf(encryptedSInfo), true, true, info);
                return@async true to encryptData
            } catch (ex: EndUserException) {
                AppLogger.logException(ex)
                // A null message becomes an empty string, so the pair's second value is never
                // null.
                return@async false to (ex.message ?: "")
            }
        }

        // await suspends until the IO work finishes; sendQuery then starts its own network call.
        presenter.sendQuery(encryptResult.await(), acsk, activity)
    }
}
