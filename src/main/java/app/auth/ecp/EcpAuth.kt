/*
 * Signs data and claim files with a user's private key through the EndUser signing library, and
 * runs a two-step certificate login against the backend. An init method creates endUser, and
 * applyServerSettings then pushes settings built from an Acsk before a key is read. Login starts
 * in signJksFile or signDatFile, which pick certificates by key-usage text and check for a seal.
 * sendFirstAuthStep posts them, and sendSecondAuthStep signs the returned secret and envelopes it
 * to the server certificate. Results reach the user only through authView and navigation.
 * signJksFile and signDatFile read endUser without initializing it, so an init method must run
 * first.
 */
package app.auth.ecp

import android.content.Intent
import android.graphics.Point
import android.os.Bundle
import android.widget.LinearLayout
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import app.claim.state.AppUtils
import app.claim.ui2.ViewContract
import app.logging.AppLogger
import app.license.model.ChunkedPayload
import app.license.model.Descriptor
import app.license.model.DisplaySettings
import app.license.model.EndUser
import app.license.model.EuSignLibraryLoader
import app.license.model.LibraryInfo
import app.license.model.LicenseEntry
import app.license.model.ScheduleRecord
import app.claim.state.SharedPrefUtils
import com.iit.certificateAuthority.endUser.libraries.signJava.EndUserException
import kotlinx.coroutines.asCoroutineDispatcher
import app.support.ResultCodes
import com.google.firebase.crashlytics.FirebaseCrashlytics
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.observers.DisposableSingleObserver
import io.reactivex.schedulers.Schedulers
import retrofit2.Response
import ua.gov.lanrodex.App
import ua.gov.lanrodex.MainActivity
import ua.gov.lanrodex.R
import ua.gov.lanrodex.kmes.KmesActivity
import ua.gov.lanrodex.models.auth.Acsk
import ua.gov.lanrodex.models.auth.PkiZeroResponse
import ua.gov.lanrodex.models.claim.ClaimFile
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileNotFoundException
import java.io.InputStream
import java.nio.charset.Charset
import java.util.concurrent.Executors

class EcpAuth(val authView: ViewContract?) {

    /**
     * Sentinel default for the second certificate. When no protocol-agreement certificate is
     * found, this literal is sent as cert2, and checkStamp compares against it so that it is not
     * parsed.
     */
    private val certificateSerial: String = "cert2"
    /**
     * Cache directory path, used both as the library loader's install directory and as the
     * file-store path. applyServerSettings creates it if it is missing.
     */
    private val cachePath = App.getContext().cacheDir.absolutePath

    /**
     * Shared library handle. Every init call replaces it with a new EndUser, and all signing,
     * parsing and settings methods use whatever instance is current. Reading it before any init
     * throws UninitializedPropertyAccessException.
     */
    lateinit var endUser: EndUser

    /**
     * Key-usage substrings that sort the certificates. One whose usage contains
     * certificateAgreement becomes cert1 and is required for login. One containing
     * certificateClientAgreement becomes cert2 and is optional.
     */
    private val certificateAgreement = "Неспростовність"
    private val certificateClientAgreement = "Протоколи розподілу ключів"

    /**
     * Sent as typelogin in the second login step. getLoginIntent does not read it and uses the
     * LOGIN_TYPE preference instead.
     */
    var loginType: String = "F"

    /**
     * Creates and initializes a fresh endUser on a newly made single-thread executor and returns
     * at once. Unlike initLibrary, it does not check for an existing initialized instance, and it
     * also catches FileNotFoundException. Failures are only logged, so callers learn nothing about
     * the outcome.
     */
    fun initLibraryAsync() {
        Executors.newSingleThreadExecutor(
            BackgroundThreadFactory
        ).asCoroutineDispatcher()
            .executor
            .execute(object : Runnable {
                // The dispatcher wrapper is unwrapped back to its executor, so this Runnable runs
                // as a plain task on the thread from BackgroundThreadFactory.
                override fun run() {
                    try {
                        endUser = EndUser()
                        // These settings live on the loader object rather than on this EndUser,
                        // and they are set before initialize runs.
                        EuSignLibraryLoader.installDir = cachePath
                        EuSignLibraryLoader.autoLoad = true
                        endUser.initialize()

                        AppLogger.logValues(
                            this@EcpAuth,
                            "IIT lib is initialized ${endUser.isInitialized()}"
                        )
                    } catch (e: EndUserException) {
                        AppLogger.logException(e)
                        AppLogger.logValues("EcpAuth", "EndUserException init lin $e")
                    } catch (e: FileNotFoundException) {
                        AppLogger.logException(e)
                        AppLogger.logValues("EcpAuth", "FileNotFoundException init lin $e")
                    }

                }

            })
    }

    fun initLibrary() {
        // Reuses the current endUser when it exists and reports initialized; otherwise it builds a
        // new one, so a failed earlier attempt is retried on the next call. Only EndUserException
        // is caught, so other failures reach the caller. A caught failure leaves the new,
        // uninitialized endUser in place.
        if (!this::endUser.isInitialized || !endUser.isInitialized()) {
            try {
                endUser = EndUser()
                EuSignLibraryLoader.installDir = cachePath
                EuSignLibraryLoader.autoLoad = true
                endUser.initialize()

                AppLogger.logValues(this, "IIT lib is initialized ${endUser.isInitialized()}")
            } catch (e: EndUserException) {
                AppLogger.logException(e)
                AppLogger.logValues("EcpAuth", "EndUserException init lin $e")
            }
        }

    }


    /**
     * Signs every non-appeal claim file with the given key and returns the signed items. The
     * Pair's Boolean is true on every return, because any failure is rethrown wrapped in
     * Exception. The steps run in a fixed order: library init, then server settings, then key
     * read, because Sign uses the key loaded into endUser. Items are changed in place before being
     * added to the result. A null list gives (true, empty list), and the first signing error
     * aborts the whole call.
     */
    fun signClaimFiles(
        files: ArrayList<ClaimFile>?,
        acsk: Acsk,
        keyFile: File?,
        password: String?
    ): Pair<Boolean, ArrayList<ClaimFile>> {

        try {
            val list = ArrayList<ClaimFile>()

            initLibrary()

            applyServerSettings(acsk)

            // A null keyFile passes a null path through to the library.
            endUser.readPrivateKeyFile(keyFile?.path, password)

            files?.run {
                for (item in this) {
                    // Appeal files are neither signed nor included in the returned list.
                    if (!item.isAppealFile) {
                        val file = File(item.path)
                        if (file.exists()) {
                            val data = file.readBytes()
                            endUser.checkInitialized()
                            // One-slot out-array that Sign fills with the signature text; Sign's
                            // own return value is the result code.
                            val sign = arrayOfNulls<String>(1)
                            val err = endUser.library.Sign(data, sign)

                            if (!ResultCodes.isError(err))
                            {
                                item.signContent = sign[0]
                                item.dataContent = endUser.BASE64Encode(data)
                                // Only these three fileTypes are labelled PDF. Any other signed
                                // file, for example fileType "passport", is labelled image/jpeg
                                // whatever its bytes are.
                                if (item.fileType == "zav_vyg_epp"
                                    || item.fileType == "statement_pens"
                                    || item.fileType == "zayava"
                                )
                                    item.contentType = "application/pdf"
                                else
                                    item.contentType = "image/jpeg"
                                list.add(item)
                            } else {
                                // If throwError does not throw, the NullPointerException still
                                // aborts the call. Either way, the catch below wraps the exception
                                // and rethrows it.
                                endUser.throwError(err)
                                throw NullPointerException()
                            }

                        } else {
                            // A missing file is reported but does not fail the call; it is simply
                            // left out of the result.
                            AppLogger.logValues(this, "File not found")
                            AppUtils.helper.reportException(Exception("File not found"))
                        }
                    }

                }
            }



            return Pair(true, list)
        } catch (e: Exception) {
            AppLogger.logException(e)

            // The original exception becomes the cause, so callers must catch Exception rather
            // than EndUserException.
            throw Exception(e)
        }
    }

    /**
     * Signs a text string with the key. It returns (true, signature) from signData, or (false,
     * message) when the library raises EndUserException. Exceptions of any other type propagate to
     * the caller.
     */
    fun signFile(
        endUserData: String?,
        acsk: Acsk,
        keyFile: File?,
        passwordData: String?
    ): Pair<Boolean, String> {
        try {
            initLibrary()

            applyServerSettings(acsk)

            endUser.readPrivateKeyFile(keyFile?.path, passwordData)

            val base64Data64 = endUser.signData(true, endUserData)

            return Pair(true, base64Data64)

        } catch (e: EndUserException) {
            AppLogger.logException(e)

            return Pair(false, e.message ?: "")
        }
    }

    /**
     * Copies store and network settings into the library in a fixed sequence: file store, OCSP,
     * TSP, CMP, LDAP, then proxy. Each group is read from endUser, edited, and pushed back with
     * the matching library setter. An EndUserException in the file-store or OCSP group is only
     * recorded to Crashlytics, and the method continues. A failure in any later group throws and
     * skips the rest; for example, a TSP error leaves CMP, LDAP and proxy unchanged.
     */
    fun applyServerSettings(
        acsk: Acsk
    ) {
        val path = File(cachePath)
        // mkdir creates only the last level of the path.
        if (!path.exists() || !path.isDirectory) {
            path.mkdir()
        }

        val fileSettings = endUser.getFileStoreSettings()
        fileSettings.setPath(cachePath)
        fileSettings.setEnableCrl(true)
        fileSettings.setEnableOcsp(true)
        fileSettings.setEnableTsp(true)
        fileSettings.setEnableCmp(true)
        fileSettings.setEnableLdap(true)
        fileSettings.setEnableProxy(true)
        // Timeout of 3600 seconds, which is one hour.
        fileSettings.setTimeoutSeconds(3600)

        try {
            endUser.checkInitialized()
            var err = endUser.library.SetFileStoreSettings(
                fileSettings.getPath(), fileSettings.getEnableCrl(),
                fileSettings.getEnableOcsp(), fileSettings.getEnableTsp(),
                fileSettings.getEnableCmp(), fileSettings.getEnableLdap(),
                fileSettings.getEnableProxy(), fileSettings.getTimeoutSeconds()
            )
            if (ResultCodes.isError(err)) {
                endUser.throwError(err)
                throw NullPointerException()
            }
        } catch (e: EndUserException) {
            // The exception is recorded without its error code and swallowed, and the method goes
            // on to the OCSP group.
            FirebaseCrashlytics.getInstance().recordException(Exception("SetFileStoreSettings"))
        }

        val statusSettings = endUser.getOcspSettings()
        statusSettings.setActive(true)
        statusSettings.setLocked(true)
        // The OCSP endpoint address and port come from the selected Acsk.
        statusSettings.setTitle(acsk.ocspAccessPointAddress)
        statusSettings.setSubtitle(acsk.ocspAccessPointPort)

        try {
            endUser.checkInitialized()
            var err = endUser.library.SetOCSPSettings(
                statusSettings.getActive(), statusSettings.getLocked(),
                statusSettings.getTitle(), statusSettings.getSubtitle()
            )
            if (ResultCodes.isError(err)) {
                endUser.throwError(err)
                throw NullPointerException()
            }
        } catch (e: EndUserException) {
            FirebaseCrashlytics.getInstance().recordException(Exception("SetOCSPSettings"))
        }

        // The TSP address and port come from the Acsk. From this group on, errors are not caught
        // here and propagate to the caller.
        val fileInfo: LibraryInfo = endUser.getTspSettings()
        fileInfo.setRequired(true)
        fileInfo.setName(acsk.tspAddress)
        fileInfo.setPath(acsk.tspAddressPort)

        endUser.checkInitialized()
        var err = endUser.library.SetTSPSettings(
            fileInfo.getRequired(), fileInfo.getName(),
            fileInfo.getPath()
        )
        if (ResultCodes.isError(err)) {
            endUser.throwError(err)
            throw NullPointerException()
        }

        val authInfo: LicenseEntry = endUser.getCmpSettings()
        authInfo.setActive(true)
        authInfo.setName(acsk.cmpAddress)
        authInfo.setKey(acsk.ocspAccessPointPort)
        authInfo.setValue(acsk.cmpAddress)

        endUser.checkInitialized()
        err = endUser.library.SetCMPSettings(
            authInfo.getActive(), authInfo.getName(),
            authInfo.getKey(), authInfo.getValue()
        )
        if (ResultCodes.isError(err)) {
            endUser.throwError(err)
            throw NullPointerException()
        }

        val dataStore: Descriptor = endUser.getLdapSettings()
        dataStore.setEnabled(true)
        // The LDAP label is the Acsk address, and the code is the literal "389", the standard LDAP
        // port.
        dataStore.setLabel(acsk.address)
        dataStore.setCode("389")
        dataStore.setFlagged(true)
        dataStore.setTag("user")
        dataStore.setDescription("password")

        endUser.checkInitialized()
        err = endUser.library.SetLDAPSettings(
            dataStore.getEnabled(), dataStore.getLabel(), dataStore.getCode(),
            dataStore.getFlagged(), dataStore.getTag(), dataStore.getDescription()
        )
        if (ResultCodes.isError(err)) {
            endUser.throwError(err)
            throw NullPointerException()
        }

        // This group is filled only from fixed literals, with visible set to false; nothing from
        // the Acsk is used.
        val keyStore: DisplaySettings = endUser.getProxySettings()
        keyStore.setVisible(false)
        keyStore.setCaption("")
        keyStore.setHint("")
        keyStore.setEditable(true)
        keyStore.setPrefix("user")
        keyStore.setSuffix("password")
        keyStore.setRequired(false)

        endUser.checkInitialized()
        err = endUser.library.SetProxySettings(
            keyStore.getVisible(),
            keyStore.getEditable(),
            keyStore.getCaption(),
            keyStore.getHint(),
            keyStore.getPrefix(),
            keyStore.getSuffix(),
            keyStore.getRequired()
        )
        if (ResultCodes.isError(err)) {
            endUser.throwError(err)
            throw NullPointerException()
        }
    }

    /**
     * Logs in with a JKS key store. It lists up to 101 aliases, loads every private-key container,
     * and then uses the first container whose certificates include the certificateAgreement usage.
     * Nothing is returned: results arrive asynchronously through sendFirstAuthStep, or directly
     * through authView on failure. An EndUserException shows the library's message and logs an
     * analytics event. Any other exception is reported and shows the generic error text.
     */
    fun signJksFile(keyFile: File, password: String, acsk: Acsk) {

        try {

            var certsList = ArrayList<String>()
            for (i in 0..100) {
                // Indexes 0..100 are tried in turn, and the first null ends the list. For example,
                // a store with three aliases yields indexes 0, 1 and 2 and stops at 3. At most 101
                // aliases are collected.
                val cert_ = endUser.enumJksPrivateKeys(keyFile.absolutePath, i) ?: break
                certsList.add(cert_)
            }

            var privateKeyList = ArrayList<ChunkedPayload>()

            for (item in certsList) {
                // Every container is loaded before any of them is inspected, so a failure on one
                // alias aborts the whole login even when an earlier one would have matched.
                val info_ = endUser.getJksPrivateKey(keyFile.absolutePath, item)
                privateKeyList.add(info_)
            }

            var i = 0
            var isCertFound = false

            // stops at the first key that carries the non-repudiation certificate
            while (!isCertFound && i < privateKeyList.size) {

                // collectJksCertificates parses this container's certificate chunks. first is true
                // only when a certificateAgreement certificate was found.
                val triple = collectJksCertificates(privateKeyList[i])

                if (triple.first) {

                    // The key is read only after its certificates matched, so this is where the
                    // password is first tested. Any error reading the key ends the whole login in
                    // one of the catches.
                    endUser.readPrivateKeyBinary(privateKeyList[i].data, password)
                    val certA = triple.second
                    val certB = triple.third

                    val stamp = checkStamp(certA, certB)
                    // Starts an asynchronous request and returns; the callbacks hide progress and
                    // report the outcome later.
                    sendFirstAuthStep(certA, certB, acsk, stamp)
                    isCertFound = true

                }

                i++
            }

            if (!isCertFound) {
                AppLogger.logValues("EcpAuth", "Jks Can't find certificates ${keyFile.name}")
                authView?.hideProgress()
                authView?.showMessage(App.getContext().getString(R.string.auth_ecp_no_sign_certificate))
            }

        } catch (e: EndUserException) {

            val bundle = Bundle()
            bundle.putString("jks_sign_in_error", "${e}")
            // The exception text is sent as an analytics event parameter before the user sees the
            // library's message.
            App.getAnalytics().logEvent("jks_sign_in_error", bundle)

            AppLogger.logException(e)

            AppLogger.logValues("EcpAuth", "Jks Error $e")

            // hideProgress is called on every failure path here; the views appear to use it to end
            // the progress state.
            authView?.hideProgress()
            authView?.run {
                showMessage(e.message ?: "")
            }
        } catch (w: Exception) {
            // Any failure that is not from the library lands here and shows the generic error
            // text, including reading endUser before it is initialized.
            AppUtils.helper.reportException(Exception("File ${keyFile.absolutePath}. Acsk ${acsk.issuerCNs?.get(
                0
            )}. Exception $w"))

            authView?.hideProgress()
            authView?.run {
                showMessage(App.getContext().getString(R.string.error_message))
            }
        }

    }

    /**
     * Logs in with a key file, reading it with the password before anything else. It then lists up
     * to 101 of the loaded key's own certificates, picks the login pair with
     * collectDatCertificates, and continues as signJksFile does. Only EndUserException is caught,
     * so any other exception, such as reading endUser before initialization, propagates to the
     * caller.
     */
    fun signDatFile(keyFile: File, password: String, acsk: Acsk) {

        try {
            endUser.readPrivateKeyFile(keyFile.absolutePath, password)
            val certKeysList = ArrayList<ScheduleRecord>()

            for (i in 0..100) {
                // Same enumeration rule as for the JKS aliases: the first null index ends the
                // list, with at most 101 entries.
                val cert_ = endUser.enumOwnCertificates(i) ?: break
                certKeysList.add(cert_)
            }

            // All certificates are examined together here, unlike the JKS path, which checks one
            // container at a time.
            val triple = collectDatCertificates(certKeysList)

            if (triple.first) {

                val certA = triple.second
                val certB = triple.third

                val stamp = checkStamp(certA, certB)
                sendFirstAuthStep(certA, certB, acsk, stamp)

            } else {
                AppLogger.logValues("EcpAuth", "Dat Can't find certificates ${keyFile.name}")
                authView?.hideProgress()
                authView?.showMessage(App.getContext().getString(R.string.auth_ecp_no_sign_certificate))
            }


        } catch (e: EndUserException) {

            val bundle = Bundle()
            bundle.putString("dat_sign_in_error", "${e}")
            App.getAnalytics().logEvent("dat_sign_in_error", bundle)

            AppLogger.logException(e)

            AppLogger.logValues("EcpAuth", "EndUserException DatSign In Dat Error $e")

            authView?.hideProgress()
            authView?.run {
                showMessage(e.message ?: "")
            }
        }
    }

    /**
     * Picks the login certificates from the key's own certificates by the usage text in each
     * record's note. For each role the last matching certificate wins, and a certificate whose
     * usage contains both texts fills both slots. Example: a signing certificate plus a protocol
     * certificate give (true, base64 of the first, base64 of the second). Only the protocol
     * certificate gives (false, "", its base64). Neither gives (false, "", certificateSerial).
     */
    private fun collectDatCertificates(certsList: List<ScheduleRecord>): Triple<Boolean, String, String> {
        var certA = ""
        var certB = certificateSerial

        certsList.forEach { infoObj ->

            endUser.checkInitialized()
            // The out-array receives the certificate bytes. GetCertificate's return value, held in
            // cert, is the result code.
            val err = arrayOfNulls<ByteArray>(1)
            val cert = endUser.library.GetCertificate(
                infoObj.getPrimary(),
                infoObj.getSecondary(), err
            )
            // Any library error stops the scan and propagates out of the forEach to the caller.
            if (ResultCodes.isError(cert)) {
                endUser.throwError(cert)
                throw NullPointerException()
            }

            val certificateArray = err[0]
            val keyUsage = infoObj.getNote()
            AppLogger.logValues(this, "Tripple cert. Dat founded cert role $keyUsage")
            if (keyUsage.contains(certificateAgreement)) {
                certA = endUser.BASE64Encode(certificateArray)
            }
            if (keyUsage.contains(certificateClientAgreement)) {
                certB = endUser.BASE64Encode(certificateArray)
            }
        }

        // Success depends only on certA. A missing second certificate leaves the certificateSerial
        // sentinel in certB.
        val isCertSuccessFound = certA != ""
        AppLogger.logValues(this, "Tripple cert. Dat Result $isCertSuccessFound")

        return Triple(
            isCertSuccessFound, certA, certB
        )
    }

    /**
     * Same selection as collectDatCertificates, but for one JKS container. Each raw chunk is
     * parsed with parseCertificate and its keyUsage is matched, and the raw chunk itself is
     * Base64-encoded into the chosen slot.
     */
    private fun collectJksCertificates(keyInfo_: ChunkedPayload): Triple<Boolean, String, String> {

        var certA = ""
        var certB = certificateSerial

        val certsList = keyInfo_.chunks
        certsList.forEach {

            val certInfo_ = endUser.parseCertificate(it)

            val keyUsage = certInfo_.keyUsage
            AppLogger.logValues(this, "Tripple cert. Jks founded cert role $keyUsage")

            if (keyUsage.contains(certificateAgreement)) {
                certA = endUser.BASE64Encode(it)
            }
            if (keyUsage.contains(certificateClientAgreement)) {
                certB = endUser.BASE64Encode(it)
            }
        }

        val isCertSuccessFound = certA != ""
        AppLogger.logValues(this, "Tripple cert. Jks Result $isCertSuccessFound")

        return Triple(
            isCertSuccessFound, certA, certB
        )
    }

    /**
     * First login step. It posts both certificates as cert1 and cert2, where cert2 may be the
     * certificateSerial sentinel itself. The request runs on the io scheduler, and its callbacks
     * arrive on the main thread. A successful response stores the server certificate and hands the
     * secret to sendSecondAuthStep. An unsuccessful one shows the parsed error and reports it, and
     * a transport error goes to handleError.
     */
    private fun sendFirstAuthStep(firstCert: String, secondCert: String, acsk: Acsk, stamp: Boolean) {

        val body = HashMap<String, String>()
        body["cert1"] = firstCert
        body["cert2"] = secondCert

        App.getBackendClient().getApi().loginPkiZero(body)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                object : DisposableSingleObserver<Response<PkiZeroResponse>>() {
                    override fun onSuccess(response: Response<PkiZeroResponse>) {

                        AppLogger.logValues(this, "Step one auth On Success ${response.code()}")
                        if (response.isSuccessful) {

                            // A missing body yields empty secret and certificate strings, and the
                            // second step still runs with them.
                            val data = response.body() as PkiZeroResponse?

                            val resultSecret = data?.secret ?: ""
                            val resultServerCert = data?.servercert ?: ""
                            // Saved under AUTH_SERVER_CERT before the second step starts, so it is
                            // stored even if that step fails.
                            SharedPrefUtils.get().putString("AUTH_SERVER_CERT", resultServerCert)

                            sendSecondAuthStep(resultSecret, resultServerCert, acsk, stamp)

                        } else {

                            authView?.hideProgress()
                            val errorMsg = AppUtils.helper.getErrorMessage(response)
                            authView?.run {
                                showMessage(errorMsg)
                            }

                            FirebaseCrashlytics.getInstance().log(errorMsg)

                            AppUtils.helper.reportException(Throwable("pkiZero"))
                        }
                    }

                    override fun onError(e: Throwable) {

                        authView?.hideProgress()

                        AppUtils.helper.handleError(e, authView)
                        AppLogger.logValues(this, "Step One Auth. $e")

                    }

                }
            )

    }

    /**
     * Second login step. It runs inside the first step's success callback, so it runs on the main
     * thread. It saves the bundled CA certificates into the library, signs the server's secret
     * with the loaded key, envelopes that signature to the server certificate, and posts it with
     * fixed login fields. A successful response restarts the task on the login activity when
     * IS_LOGED_IN is already true; every other response goes to showRegistrationError.
     */
    private fun sendSecondAuthStep(
        secret: String,
        resultServerCert: String, acsk: Acsk, stamp: Boolean
    ) {
        try {

            // Runs before signData and envelopToRecipients. If the resource read failed, the array
            // passed here is partial or empty.
            val caCerts_ = loadCertificatesRaw()
            endUser.saveCertificates(caCerts_)

            val base64Data = endUser.signData(true, secret)
            val caCert = endUser.BASE64Decode(resultServerCert)
            // The server certificate is the only recipient; arrayOf(...).toList() builds a
            // one-element list.
            val resultSecret = endUser.envelopToRecipients(arrayOf(caCert).toList(), true, true, base64Data)
            val body = HashMap<String, String>()
            body["secret"] = resultSecret
            body["acsk"] = acsk.address ?: ""
            // Login and password are sent empty for this PKI login type.
            body["login"] = ""
            body["pass"] = ""
            body["typepki"] = "ECP"
            // Sent as the text "true" or "false", from checkStamp's result.
            body["isstamp"] = stamp.toString()
            body["typelogin"] = loginType

            App.getBackendClient().getApi().loginPkiEnd(body)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    object : DisposableSingleObserver<Response<Void>>() {
                        override fun onSuccess(response: Response<Void>) {

                            try {
                                AppLogger.logValues(
                                    this,
                                    "Second Step Auth OnSuccess. Response code ${response?.code()}"
                                )

                                if (response != null && response.isSuccessful) {

                                    val view = authView
                                    // A successful response alone is not enough: navigation
                                    // happens only when the IS_LOGED_IN preference is already true
                                    // and a view is attached. Otherwise the success is passed to
                                    // showRegistrationError. Retrofit gives a successful response
                                    // no errorBody, so that method then works on an empty error
                                    // string.
                                    val sharePrevLoggedIn =
                                        SharedPrefUtils.get().getBoolean("IS_LOGED_IN", false)
                                    if (sharePrevLoggedIn && view != null) {

                                        val bundle = Bundle()
                                        bundle.putString("auth_type", "ecp")
                                        App.getAnalytics().logEvent(
                                            "auth_type", bundle
                                        )

                                        SharedPrefUtils.get().putString("AUTH_TYPE", "LOGIN_TYPE_ECP")
                                        view.hideProgress()
                                        // The view is assumed to be a Fragment. Any other
                                        // implementation throws here, and the catch below only
                                        // logs the error and calls hideProgress.
                                        with(view as Fragment) {
                                            val loginIntent = getLoginIntent()
                                            // CLEAR_TASK together with NEW_TASK removes every
                                            // existing activity in the task, so Back cannot return
                                            // to the login screens.
                                            loginIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
                                            activity?.startActivity(loginIntent)

                                            // Zero animation resources turn off the transition
                                            // animation for this switch.
                                            activity?.overridePendingTransition(0, 0)
                                        }
                                    } else {
                                        showRegistrationError(response)

                                    }
                                } else {
                                    authView?.hideProgress()

                                    showRegistrationError(response)

                                }

                            } catch (e: Exception) {
                                AppLogger.logException(e)
                                AppLogger.logValues("EcpAuth", "authZero onSuccess Error $e")

                                authView?.hideProgress()
                            }

                        }

                        // Transport failures are passed to handleError with the view, and progress
                        // is hidden afterwards.
                        override fun onError(e: Throwable) {
                            AppLogger.logValues(
                                this, "Second Step Auth OnError. Error message $e"
                            )
                            AppUtils.helper.handleError(e, authView)
                            authView?.hideProgress()
                        }
                    }
                )
        } catch (e: EndUserException) {
            // Library failures in the saving, signing or enveloping steps show the library's own
            // message. Other exceptions below are only logged and hide progress.
            AppLogger.logException(e)
            AppLogger.logValues("EcpAuth", "authZero EndUserException Error $e")

            authView?.hideProgress()

            authView?.run {
                showMessage(e.message ?: "")
            }
        } catch (ue: Exception) {
            AppLogger.logException(ue)
            AppLogger.logValues("EcpAuth", "authZero Error $ue")

            authView?.hideProgress()
        }
    }

    /**
     * Reads the bundled certificates raw resource into memory in 1024-byte chunks. On any read
     * error it logs and returns whatever bytes were copied so far, possibly none, instead of
     * throwing. Example: a 2500-byte resource is read as 1024, 1024 and 452 bytes; then read
     * returns -1 and the loop ends.
     */
    fun loadCertificatesRaw(): ByteArray {

        val byteArrayOutputStream = ByteArrayOutputStream()
        var inputStream: InputStream? = null
        try {
            inputStream = App.getContext().resources.openRawResource(R.raw.certificates)

            val buffer = ByteArray(1024)
            var i = 0
            // i starts at 0 only so the loop is entered. A -1 from read marks the end of the
            // stream and is never written.
            while (i != -1) {
                i = inputStream.read(buffer)
                if (i != -1) byteArrayOutputStream.write(buffer, 0, i)
            }
            byteArrayOutputStream.close()
            inputStream.close()

        } catch (e: Exception) {
            AppLogger.logValues(this, "Read p7b error. $e")
        } finally {
            // Closing a ByteArrayOutputStream has no effect, so toByteArray still works after the
            // close calls above and here.
            byteArrayOutputStream.close()
            inputStream?.close()
        }
        return byteArrayOutputStream.toByteArray()
    }


    /**
     * Reports whether either login certificate is a seal by comparing each parsed certificate's
     * subjectType with stampString. certB is parsed only when it is not the certificateSerial
     * sentinel, and a null subjectType becomes "". Example: certA with a null subjectType and
     * certB missing give "" and the placeholder text; neither matches, so the result is false. If
     * certB's subjectType equals stampString, the result is true. The result is sent as isstamp in
     * the second step.
     */
    private fun checkStamp(certA: String, certB: String): Boolean {
        val stampString = "Цифрова печатка"
        var stamp0 = ""
        var stamp1 = ""

        stamp0 = endUser.parseCertificate(endUser.BASE64Decode(certA)).subjectType

        if (stamp0 == null)
            stamp0 = ""

        if (certB != certificateSerial) {
            stamp1 = endUser.parseCertificate(endUser.BASE64Decode(certB)).subjectType
            if (stamp1 == null)
                stamp1 = ""
        } else {
            // Placeholder text that never equals stampString; it only appears in the log lines
            // below.
            stamp1 = "certificate protokoli not found"
        }


        val stampFound = stamp0 == stampString || stamp1 == stampString
        AppLogger.logValues(this, "stamp cert0  ", stamp0)
        AppLogger.logValues(this, "stamp cert1  ", stamp1)
        AppLogger.logValues(this, "stamp result ", stampFound)

        return stampFound
    }


    /**
     * Shows the server's error message from a failed or rejected login. When the body carries both
     * Debug and Code, it also offers the registration confirmation. The error body is read once as
     * UTF-8, and a null response or body gives an empty string. Message falls back to "Error".
     * Code only decides whether the dialog appears; the dialog's listeners receive only debugCode.
     */
    private fun showRegistrationError(response: Response<Void>?) {

        val resData = response?.errorBody()?.bytes()
        val errorString = if (resData != null) String(resData, Charset.forName("UTF-8")) else ""

        val errorMap = AppUtils.helper.parseErrorMap(errorString)
        val debugCode = errorMap["Debug"] ?: ""
        val errorCode = errorMap["Code"] ?: ""
        val errorMessage = errorMap["Message"] ?: "Error"

        AppLogger.logValues(this, "Check reg error string $errorString")
        AppLogger.logValues(this, "Check reg debug code $debugCode")

        authView?.run {
            showMessage(errorMessage)
        }

        // Both fields must be non-empty. For example, an empty Debug with any Code shows only the
        // message.
        if (!debugCode.isEmpty() && !errorCode.isEmpty()) {
            showConfirmRegistrationDialog(debugCode, errorCode)
        }
    }

    /**
     * Builds the confirm dialog with an accept listener given this EcpAuth and debugCode, and a
     * decline listener given this EcpAuth. The casts of authView to Fragment and of its activity
     * to AppCompatActivity sit outside the try. A view of another type, or a fragment with no
     * activity, therefore throws to the caller instead of being logged here.
     */
    private fun showConfirmRegistrationDialog(debugCode: String, errorCode: String) {
        val context = (authView as Fragment).activity as AppCompatActivity
        try {
            App.getAnalytics().logEvent("confirm_registration_dialog", null)

            val builder = AlertDialog.Builder(context, R.style.AlertDialogStyle)

            builder.setTitle(App.getContext().getString(R.string.confirm_reg_title))

            builder.setMessage(
                App.getContext().getString(R.string.confirm_auth_text)
            )
            builder.setCancelable(true)
            builder.setPositiveButton(
                App.getContext().getString(R.string.agree_reg),
                AcceptRegistrationListener(this, debugCode)
            )
            builder.setNegativeButton(
                App.getContext().getString(R.string.cancel),
                DeclineRegistrationListener(this)
            )
            val alertDialog = builder.create()
            alertDialog.show()

            // The width is set after show() and is 90% of the display width, with the height
            // wrapping content. For example, a 1080 px display gives (1080 * 0.9).toInt() = 972
            // px.
            val windowManager = context.getWindowManager()
            val display = windowManager?.getDefaultDisplay()
            val size = Point()
            display?.getSize(size)
            val width = size.x
            val mDialogRegisterWidth = (width * 0.9).toInt()
            alertDialog.getWindow()?.setLayout(mDialogRegisterWidth, LinearLayout.LayoutParams.WRAP_CONTENT)

        } catch (e: Exception) {
            AppLogger.logException(e)
            AppLogger.logValues("EcpAuth", "showConfirmRegistrationDialog $e")
        }
    }


    /**
     * Posts the registration agreement with the given code as Code and Agree set to "true". If the
     * response succeeds, IS_LOGED_IN is true and a view is attached, the task is restarted on the
     * login activity, as in the second login step. A rejected response shows its error with the
     * second showMessage argument set to true and reports it. Progress is hidden at the end of
     * every onSuccess branch and in onError.
     */
    fun confirmRegistration(code: String) {

        val body = HashMap<String, String>()
        AppLogger.logValues(this, "User accpeted terms")
        body["Code"] = code
        body["Agree"] = "true"

        App.getBackendClient().getApi().confirmRegistration(body)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : DisposableSingleObserver<Response<Void>>() {
                override fun onSuccess(response: Response<Void>) {
                    AppLogger.logValues(this, "Confirm Reg. On Success ${response?.code()}")
                    if (response != null && response.isSuccessful) {
                        val view = authView
                        val success = SharedPrefUtils.get().getBoolean("IS_LOGED_IN", false)
                        if (success && view != null) {
                            val bundle = Bundle().apply { putString("auth_type", "ecp") }
                            App.getAnalytics().logEvent("auth_type", bundle)

                            with(view as Fragment) {
                                val loginIntent = getLoginIntent()
                                loginIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
                                activity?.startActivity(loginIntent)

                                activity?.overridePendingTransition(0, 0)
                            }
                            SharedPrefUtils.get().putString("AUTH_TYPE", "LOGIN_TYPE_ECP")
                        }
                    } else {
                        val errorMsg = AppUtils.helper.getErrorMessage(response)
                        authView?.showMessage(errorMsg, true)

                        AppUtils.helper.reportException(Exception(errorMsg))
                    }

                    authView?.hideProgress()
                }

                override fun onError(e: Throwable) {
                    AppLogger.logValues(this, "Confirm Reg. OnError. Error message $e")
                    AppUtils.helper.handleError(e, authView)
                    authView?.hideProgress()
                }

            })

    }

    /**
     * Chooses the first screen after login from the LOGIN_TYPE preference. "I" opens KmesActivity;
     * any other value, or a missing one (which defaults to "F"), opens MainActivity.
     */
    private fun getLoginIntent(): Intent {
        val loginType = SharedPrefUtils.get().getString("LOGIN_TYPE", "F")
        return if (loginType == "I") {
            Intent(App.getContext(), KmesActivity::class.java)
        }else{
            Intent(App.getContext(),MainActivity::class.java)
        }
    }
}
