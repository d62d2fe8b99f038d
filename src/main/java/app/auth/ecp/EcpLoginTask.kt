/*
 * Runs one ECP login with a chosen key file, ACSK name and server address. It logs three analytics
 * events, initialises the signing library through the owner, and then checks that the key file
 * exists and that the ACSK resolves. Next it applies the ACSK's server settings, stores the
 * test-server flag and login type, and hands off to JKS or DAT signing. All of this runs
 * synchronously on whichever thread executes it.
 */
package app.auth.ecp

import android.os.Bundle
import app.claim.state.AcskRepository
import app.claim.state.SharedPrefUtils
import app.logging.AppLogger
import ua.gov.lanrodex.App
import java.io.File

class EcpLoginTask(
        @JvmField val owner: EcpAuth,
        @JvmField val ecpType: String,
        @JvmField val keyFile: File,
        @JvmField val acskName: String,
        @JvmField val serverUrl: String) : Runnable {

    override fun run() {
        // This is set before any check, so it persists even when the login stops early below.
        owner.loginType = ecpType

        val bundle1 = Bundle()
        bundle1.putString("auth_type_ecp_type", ecpType)
        App.requireAnalytics().logEvent("auth_type_ecp_type", bundle1)

        val bundle2 = Bundle()
        bundle2.putString("auth_type_ecp_extension", keyFile.extension)
        App.requireAnalytics().logEvent("auth_type_ecp_extension", bundle2)

        val bundle3 = Bundle()
        bundle3.putString("auth_type_chosen_acsk", acskName)
        App.requireAnalytics().logEvent("auth_type_chosen_acsk", bundle3)

        // Initialised here on this thread first, so the library is ready before the settings and
        // the key below; initLibraryAsync from the screen may not have finished yet.
        owner.initLibrary()
        // If initLibrary still leaves endUser null or invalid, an async initialisation is started
        // as well.
        owner.endUser?.apply {
            if (!isValid) {
                owner.initLibraryAsync()
            }
        } ?: run {
            owner.initLibraryAsync()
        }

        // Each early exit calls hideProgress and shows a message, leaving preferences unchanged.
        if (!keyFile.exists()) {
            AppLogger.logValues(owner, "Key File Doesn't Exist")
            owner.authView?.hideProgress()
            owner.authView?.showMessage("Key File Doesn't Exist")
            return
        }

        val acsk = AcskRepository.findAcsk(acskName)
        // An empty address stops the login with "Wrong ACSK name", before any server settings are
        // applied.
        if (acsk.address == "") {
            AppLogger.logValues(owner, "Can't parse ACSK")
            owner.authView?.hideProgress()
            owner.authView?.showMessage("Wrong ACSK name")

            return
        }
        owner.applyServerSettings(acsk)

        val issuerCNs = acsk.issuerCNs
        if (issuerCNs != null) {
            for (issuer in issuerCNs) {
                AppLogger.logValues(owner, "Acsk name $issuer")
            }
        }
        AppLogger.logValues(owner, "File Path  ${keyFile.absolutePath}")

        // A "/test" suffix on the server address selects the test server
        SharedPrefUtils.getInstance().putBoolean("IS_TEST_SERVER", serverUrl.endsWith("/test"))
        // For example, "host/test" sets the flag to true and gives "host"; replace removes every
        // "/test" occurrence, not only the suffix.
        val serverName = serverUrl.replace("/test", "")
        SharedPrefUtils.getInstance().putString("LOGIN_TYPE", ecpType)
        // The check is case-sensitive and needs no dot; any other name, including ".JKS", goes to
        // the DAT path.
        if (keyFile.name.endsWith("jks")) {
            owner.signJksFile(keyFile, serverName, acsk)
        } else {
            owner.signDatFile(keyFile, serverName, acsk)
        }
    }
}
