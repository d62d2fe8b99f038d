/*
 * Runs a two-step document check. First the user enters a sixteen-character code across four
 * four-character fields by typing, pasting clipboard digits or scanning a QR code, and sends it
 * through an endpoint picked by a login flag. Then a verification key is entered and a file is
 * requested with the code and key together. The fragment attaches itself as the presenter's view
 * in onResume and detaches in onPause, and network results go to observer and consumer objects
 * built around the presenter. Companion-object fields keep the entered parts and the step flag, so
 * a new fragment instance can return straight to the second step.
 */
package ua.gov.lanrodex.zalritor

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.navigation.Navigation
import app.zalritor.watch.CodeFieldFirstWatcher
import app.zalritor.watch.CodeFieldLastWatcher
import app.zalritor.watch.CodeFieldMiddleWatcher
import app.zalritor.watch.CodeFieldNextWatcher
import app.zalritor.watch.ZalriTorPresenter
import app.zalritor.watch.DownloadErrorConsumer
import app.zalritor.watch.VerificationCodeRequestObserver
import app.zalritor.watch.VerificationFileDownloader
import app.zalritor.watch.VerificationFileSaveConsumer
import app.claim.core.state.AppUtils
import app.claim.state.SharedPrefUtils
import app.claim.ui2.BaseFragment
import app.logging.AppLogger
import app.di.provider.ComponentFactory
import common.ui.extensions.disableView
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import ua.gov.lanrodex.App
import ua.gov.lanrodex.R
import ua.gov.lanrodex.auth.AuthActivity

class ZalriTorFragment : BaseFragment() {

    /**
     * Characters per field; four fields of 4 give the 16 that fillCodeFromString needs and the
     * exact length sendCode checks for each field.
     */
    val partLength = 4

    /**
     * The three request codes tell the callbacks apart: onRequestPermissionsResult checks the two
     * permission codes, and onActivityResult accepts only the scanner code.
     */
    private val cameraPermissionRequestCode = 300
    private val storagePermissionRequestCode = 102
    private val qrScanRequestCode = 101
    /**
     * These stay public because the companion's downloadFile reads them through a fragment
     * reference.
     */
    var codePartOne: EditText? = null
    var codePartTwo: EditText? = null
    var codePartThree: EditText? = null
    var codePartFour: EditText? = null

    private var sendCodeButton: Button? = null

    /**
     * Set in onCreateView, so it is null before the view exists; every network path goes through
     * presenter?.let, so nothing is sent while it is null.
     */
    private var presenter: ZalriTorPresenter? = null

    lateinit var fragmentView: View

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        fragmentView = inflater.inflate(R.layout.doc_verification_fragment, container, false)

        // A fresh presenter comes with each view creation, so one that was attached to an earlier
        // view is not reused.
        presenter = ComponentFactory().provideZalriTorPresenter()
        var mToolbar = fragmentView.findViewById<Toolbar>(R.id.toolbar)
        // The toolbar shows, with up navigation, only when the arguments hold the AuthActivity key
        // set to true; missing arguments, a missing key or false all hide it.
        arguments?.let { it ->
            if (it.containsKey(
                    AuthActivity
                            .getStartedFromAuthActivityKey()
                )
            ) {
                arguments?.let {
                    if (it.getBoolean(
                            AuthActivity
                                    .getStartedFromAuthActivityKey())
                    ) {
                        mToolbar.visibility = View.VISIBLE
                        mToolbar.setNavigationOnClickListener {

                            // The cast expects the host activity to be AuthActivity, which is the
                            // case the true flag marks; navigateUp leaves this screen in the auth
                            // navigation graph.
                            val navController = Navigation.findNavController(activity as AuthActivity,
                                R.id.auth_nav_host_fragment)
                            navController.navigateUp()

                        }
                    } else {
                        mToolbar.visibility = View.GONE
                    }
                } ?: run {
                    mToolbar.visibility = View.GONE
                }

            } else {
                mToolbar.visibility = View.GONE
            }

        } ?: run {
            mToolbar.visibility = View.GONE
        }

        codePartOne = fragmentView.findViewById(R.id.code_i)
        codePartTwo = fragmentView.findViewById(R.id.code_ii)
        codePartThree = fragmentView.findViewById(R.id.code_iii)
        codePartFour = fragmentView.findViewById(R.id.code_iiii)
        sendCodeButton = fragmentView.findViewById(R.id.btn_send_code)

        // A QR result kept in the companion is re-applied after the view is rebuilt, but only
        // while the second step is not active; fillCodeFromString also sends the code again, which
        // the restoredState check prevents once step two is shown.
        if (!restoredState and (scannedCode.isNotEmpty())) {
            fillCodeFromString(scannedCode)
        }

        return fragmentView
    }

    /**
     * Switches the UI to the second step; showSecondStep snapshots the current fields into the
     * companion.
     */
    override fun release() {

        showSecondStep()
    }

    override fun onStop() {
        activity?.let { it ->
            if (it.isDestroyed) {
                presenter?.let {
                }
            }
        }
        super.onStop()
    }

    override fun onResume() {
        super.onResume()

        presenter?.let {
            // Attaching here and detaching in onPause means the presenter has a view only between
            // resume and pause.
            it.view = this
        }

        // Each field gets a watcher built around this fragment; the last field gets a different
        // watcher class from the first three.
        codePartOne?.addTextChangedListener(CodeFieldNextWatcher(this))
        codePartTwo?.addTextChangedListener(CodeFieldMiddleWatcher(this))
        codePartThree?.addTextChangedListener(CodeFieldLastWatcher(this))
        codePartFour?.addTextChangedListener(
            CodeFieldFirstWatcher(
                this
            )
        )

        // Pasting disables the send button first, then hands the clipboard digits to
        // fillCodeFromString, which shows an error if there are fewer than 16 and fills and sends
        // otherwise.
        val pasteCodeListener = View.OnClickListener {

            App.requireAnalytics().logEvent("doc_verification_past_code", null)

            sendCodeButton?.let { disableView(it) }

            var clipText = AppUtils.helper.getClipboardDigits()

            fillCodeFromString(clipText)

        }

        view?.findViewById<ImageView>(R.id.iv_paste_code)?.let { it ->

            it.setOnClickListener(pasteCodeListener)

        }

        // Done or Next on the last field sends at once if storage access is granted; otherwise it
        // asks for permission, and the storage branch of onRequestPermissionsResult sends on
        // grant. Returning true consumes only those two actions.
        codePartFour?.setOnEditorActionListener { _, actionId, _ ->
            return@setOnEditorActionListener when (actionId) {
                EditorInfo.IME_ACTION_DONE, EditorInfo.IME_ACTION_NEXT -> {
                    if (AppUtils.helper.hasStoragePermissions(activity!!)) {
                        sendCode()
                    } else {
                        requestPermissions(
                            arrayOf(
                                Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.READ_EXTERNAL_STORAGE)
                            , storagePermissionRequestCode)
                    }
                    true
                }
                else -> false
            }
        }

        // The send button follows the same path as the keyboard action: it sends now, or sends
        // later from the permission callback once access is granted.
        sendCodeButton?.let { it ->
            it.setOnClickListener {
                if (AppUtils.helper.hasStoragePermissions(activity!!)) {
                    sendCode()
                } else {
                    requestPermissions(
                        arrayOf(
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.READ_EXTERNAL_STORAGE)
                        , storagePermissionRequestCode)
                }
            }
        }


        // The scanner opens only with camera permission; without it the request goes out, and the
        // camera branch of onRequestPermissionsResult opens the scanner on grant.
        view?.findViewById<ImageView>(R.id.iv_qr_code)?.let { it ->
            it.setOnClickListener{
                App.requireAnalytics().logEvent("doc_verification_qr_code", null)
                if (AppUtils.helper.hasCameraPermission()) {
                    startActivityForResult(Intent(activity, QrCodeScanner::class.java), qrScanRequestCode)
                } else {
                    requestPermissions(arrayOf(
                        Manifest.permission.CAMERA), cameraPermissionRequestCode)
                }
            }
        }

        // The second step is restored only when all four saved parts are non-null. showSecondStep
        // sets them together and clearState nulls them together, so a partial state does not occur
        // through these two methods.
        savedPart1?.also {  part ->
            savedPart2?.also { part ->
                savedPart3?.also { part ->
                    savedPart4?.also { part ->
                        codePartOne?.setText(savedPart1)
                        codePartTwo?.setText(savedPart2)
                        codePartThree?.setText(savedPart3)
                        codePartFour?.setText(savedPart4)
                        showSecondStep()
                    }
                }
            }
        }
    }

    override fun onPause() {

    // Clearing the view here stops presenter results from reaching a fragment that is no longer in
    // the foreground.
    presenter?.let {
        it.view = null
    }

        super.onPause()
    }


    /**
     * Splits the first 16 characters into the four fields and ignores the rest; e.g.
     * "12345678901234567" (17 chars) gives 1234, 5678, 9012 and 3456. Anything shorter leaves the
     * fields untouched and shows an error. A successful fill goes straight to sending, or to a
     * storage permission request.
     */
    fun fillCodeFromString(codeString: String) {

        if ((codeString.length >= 16)) {

            codePartOne?.setText(codeString.substring(0, partLength))
            codePartTwo?.setText(codeString.substring(partLength, partLength * 2))
            codePartThree?.setText(codeString.substring(partLength * 2, partLength * 3))
            codePartFour?.setText(codeString.substring(partLength * 3, partLength * 4))

            if (AppUtils.helper.hasStoragePermissions(activity!!)) {
                sendCode()
            } else {
                requestPermissions(
                    arrayOf(
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE)
                    , storagePermissionRequestCode)
            }

        } else {
            showMessage(getString(R.string.paste_from_clipboard_16_letters_error))
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

    // Only a successful scanner result is handled; cancelled scans and other request codes are
    // ignored.
    if(requestCode == qrScanRequestCode && resultCode == Activity.RESULT_OK) {

            try {

                // Every non-digit is removed after trimming, e.g. " 12-34 56 " becomes "123456". A
                // missing extra becomes "", which fillCodeFromString rejects. The value stays in
                // the companion so onCreateView can refill it after the view is rebuilt.
                scannedCode = (data?.getStringExtra(QrCodeScanner.qrKey()))?.let {
                    key ->
                    Regex("[^0-9]").replace(key.trim(), "")
                } ?: ""

                fillCodeFromString(scannedCode)
            } catch (e: ArrayIndexOutOfBoundsException) {
                // The raw scanned text is logged with the exception message before the user sees
                // the wrong-QR message.
                AppLogger.logValues(this, data?.getStringExtra(QrCodeScanner.qrKey()) + " > " + e.message)
                showMessage(getString(R.string.wrong_qr_code))
            }
        }

    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String?>,
        grantResults: IntArray
    ) {

        // Empty result arrays, as on a cancelled request, count as a denial. A grant requires
        // every entry to be granted, so one denied permission out of two fails the whole request.
        if (requestCode == cameraPermissionRequestCode) {
            // If request is cancelled, the result arrays are empty.
            if (grantResults.isNotEmpty()) {
                if (grantResults.all{ it == PackageManager.PERMISSION_GRANTED}) {
                    val cameraRequestBundle = Bundle()
                    cameraRequestBundle.putBoolean("camera_permission", true)
                    App.requireAnalytics().logEvent("camera_permission", cameraRequestBundle)

                    // The scan that was waiting for permission starts here, so the user does not
                    // need to tap the QR icon again.
                    startActivityForResult(Intent(activity, QrCodeScanner::class.java), qrScanRequestCode)
                    AppLogger.d(this, "camera permission is granted " + true)
                } else {

                    val cameraRequestBundle = Bundle()
                    cameraRequestBundle.putBoolean("camera_permission", false)
                    App.requireAnalytics().logEvent("camera_permission", cameraRequestBundle)

                    AppLogger.logValues(this, "camera permission denied")
                }
            } else {
                val cameraRequestBundle = Bundle()
                cameraRequestBundle.putBoolean("camera_permission", false)
                App.requireAnalytics().logEvent("camera_permission", cameraRequestBundle)

                AppLogger.logValues(this, "camera permission denied")
            }
        } else if (requestCode == storagePermissionRequestCode) {
            // If request is cancelled, the result arrays are empty.
            if (grantResults.isNotEmpty()) {
                if (grantResults.all{ it == PackageManager.PERMISSION_GRANTED}) {

                    val storageRequestBundle = Bundle()
                    storageRequestBundle.putBoolean("storage_permission", true)
                    App.requireAnalytics().logEvent("storage_permission", storageRequestBundle)

                    // The code waiting for storage access is sent right away, and the outcome is
                    // also saved under DATA_STORAGE_PERMISSION_GRANTED in shared preferences.
                    sendCode()
                    SharedPrefUtils.getInstance().putBoolean("DATA_STORAGE_PERMISSION_GRANTED", true)
                    AppLogger.d(this, "storage permission is granted " + true)
                } else {

                    val storageRequestBundle = Bundle()
                    storageRequestBundle.putBoolean("storage_permission", false)
                    App.requireAnalytics().logEvent("storage_permission", storageRequestBundle)

                    AppLogger.logValues(this, "storage permission denied")
                    SharedPrefUtils.getInstance().putBoolean("DATA_STORAGE_PERMISSION_GRANTED", false)
                    // On denial the flag is saved as false and a message explains why storage
                    // access is needed; nothing is sent.
                    showMessage(getString(R.string.explain_storage_permission_file), true)
                }
            } else {

                val storageRequestBundle = Bundle()
                storageRequestBundle.putBoolean("storage_permission", false)
                App.requireAnalytics().logEvent("storage_permission", storageRequestBundle)

                AppLogger.logValues(this, "storage permission denied")
                SharedPrefUtils.getInstance().putBoolean("DATA_STORAGE_PERMISSION_GRANTED", false)
                showMessage(getString(R.string.explain_storage_permission_file), true)
            }
        } else {

            // Any other request code is only reported to analytics and the log.
            val strangeRequestCodeBundle = Bundle()
            strangeRequestCodeBundle.putString("permission_request_code", requestCode.toString())
            App.requireAnalytics().logEvent("permission_request_code",
                strangeRequestCodeBundle)

            AppLogger.d(this, "strange onRequestPermissionsResult requestcode " + requestCode)
        }
    }

    /**
     * Undoes showSecondStep: it resets the companion state so neither onResume nor onCreateView
     * restores or resends. It then hides the step-two views, re-enables code entry, clears all
     * inputs including the key, and focuses the first field.
     */
    fun clearState() {

        App.requireAnalytics().logEvent("doc_verification_clear_state", null)

        // With this false and scannedCode empty, a rebuilt view starts at step one.
        restoredState = false

        scannedCode = ""

        savedPart1 = null
        savedPart2 = null
        savedPart3 = null
        savedPart4 = null

        view?.findViewById<LinearLayout>(R.id.ll_step_two)?.visibility = View.GONE
        view?.findViewById<Button>(R.id.btn_download_file)?.visibility = View.GONE
        view?.findViewById<TextView>(R.id.tv_step_two_title)?.visibility = View.GONE
        view?.findViewById<Button>(R.id.btn_clear_state)?.visibility = View.GONE

        sendCodeButton?.visibility = View.VISIBLE
        codePartOne?.isEnabled = true
        codePartTwo?.isEnabled = true
        codePartThree?.isEnabled = true
        codePartFour?.isEnabled = true
        view?.findViewById<ImageView>(R.id.iv_paste_code)?.isEnabled = true
        view?.findViewById<ImageView>(R.id.iv_qr_code)?.isEnabled = true

        codePartOne?.text?.clear()
        codePartTwo?.text?.clear()
        codePartThree?.text?.clear()
        codePartFour?.text?.clear()

        view?.findViewById<EditText>(R.id.et_verification_code)?.text?.clear()

        codePartOne?.requestFocus()
    }

    /**
     * Wires the step-two controls, records the current code in the companion and locks step one.
     * Three triggers lead to downloadFile: the paste icon after filling the key, the download
     * button, and Done or Next on the key field.
     */
    fun showSecondStep() {

        view?.findViewById<ImageView>(R.id.iv_paste_ver_code)?.let { it ->
            it.setOnClickListener {

                App.requireAnalytics().logEvent("doc_verification_past_code_second", null)

                var clipText = AppUtils.helper.getClipboardDigits()

                view?.findViewById<EditText>(R.id.et_verification_code)?.
                setText(clipText)

                downloadFile(this)

            }
        }

        // Setting this stops onCreateView from refilling and resending from scannedCode while step
        // two is active.
        restoredState = true

        // These snapshots let onResume restore the same code and step when a new fragment instance
        // is created.
        savedPart1 = codePartOne?.text.toString()
        savedPart2 = codePartTwo?.text.toString()
        savedPart3 = codePartThree?.text.toString()
        savedPart4 = codePartFour?.text.toString()

        view?.findViewById<Button>(R.id.btn_download_file)?.setOnClickListener {
            downloadFile(this)
        }

        view?.findViewById<EditText>(R.id.et_verification_code)?.setOnEditorActionListener { _, actionId, _ ->
            return@setOnEditorActionListener when (actionId) {
                EditorInfo.IME_ACTION_DONE, EditorInfo.IME_ACTION_NEXT -> {
                    downloadFile(this)
                    true
                }
                else -> false
            }
        }

        view?.findViewById<Button>(R.id.btn_clear_state)?.setOnClickListener {
            clearState()
        }

        view?.findViewById<LinearLayout>(R.id.ll_step_two)?.visibility = View.VISIBLE
        view?.findViewById<Button>(R.id.btn_download_file)?.visibility = View.VISIBLE
        view?.findViewById<TextView>(R.id.tv_step_two_title)?.visibility = View.VISIBLE
        view?.findViewById<Button>(R.id.btn_clear_state)?.visibility = View.VISIBLE
        // The send button is hidden and all code inputs are disabled, so the code cannot change
        // after it is sent; clearState reverses this.
        sendCodeButton?.visibility = View.GONE
        codePartOne?.isEnabled = false
        codePartTwo?.isEnabled = false
        codePartThree?.isEnabled = false
        codePartFour?.isEnabled = false
        view?.findViewById<ImageView>(R.id.iv_paste_code)?.isEnabled = false
        view?.findViewById<ImageView>(R.id.iv_qr_code)?.isEnabled = false
    }
    companion object {

    /**
     * Kept in the companion with an explicit fragment so listeners can call it with this fragment.
     * It reads the four parts and the key; an empty key shows an error and sends nothing.
     * Otherwise it builds a five-entry request and passes the result to the download and save
     * consumers.
     */
    fun downloadFile(fragment: ZalriTorFragment) {

        val partOne = fragment.codePartOne?.text.toString()
        val partTwo = fragment.codePartTwo?.text.toString()
        val partThree = fragment.codePartThree?.text.toString()
        val partFour = fragment.codePartFour?.text.toString()

        val key = fragment.view?.findViewById<EditText>(R.id.et_verification_code)
            ?.text.toString()

        if (key.isEmpty()) {
            fragment.showMessage(fragment.getString(R.string.paste_from_clipboard_4_letters_error))
        } else {
            fragment.presenter?.let {
                // The activity is captured now and handed to the save consumer, so it is the one
                // attached when the download starts.
                val context = fragment.activity

                App.requireAnalytics().logEvent("doc_verification_download_file", null)

                // Progress goes through the presenter's view, so it shows only while the fragment
                // is attached between resume and pause.
                it.view?.showProgress()

                var fileRequest = hashMapOf("Part1" to partOne,
                    "Part2" to partTwo,
                    "Part3" to partThree,
                    "Part4" to partFour, "Key" to key)

                // The IS_LOGED_IN flag picks the endpoint: the storage service for signed-in
                // users, the session configuration service otherwise; both take the same map.
                var downloadObservable = if (SharedPrefUtils.getInstance().getBoolean("IS_LOGED_IN", false))
                    App.dagger.createStorage().getDoc(fileRequest)
                else App.dagger.createSessionConfig().getDocument(fileRequest)

                // With subscribeOn(io), the request and the VerificationFileDownloader flatMap
                // both run off the main thread. observeOn moves only the save and error consumers
                // to the main thread, where they can touch views.
                downloadObservable
                    .subscribeOn(Schedulers.io())
                    .flatMap(VerificationFileDownloader(it))
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(VerificationFileSaveConsumer(it, fragment, context),
                        DownloadErrorConsumer(it))

            }
        }
    }

        // Kept across fragment instances so the entered code and second step can be restored
        var restoredState: Boolean = false

        /**
         * All four are written together in showSecondStep and nulled together in clearState;
         * onResume restores only when all four are non-null.
         */
        var savedPart1: String? = null
        var savedPart2: String? = null
        var savedPart3: String? = null
        var savedPart4: String? = null

        /**
         * Holds the digits-only QR result; an empty value means there is nothing to refill when
         * the view is rebuilt.
         */
        var scannedCode = ""

    }

    /**
     * Sends only if each field holds exactly 4 characters, e.g. parts 1234/567/8901/2345 show the
     * error and send nothing. On success it disables the button, shows progress and requests the
     * code through the endpoint chosen by the login flag, with the result observed on the main
     * thread.
     */
    private fun sendCode() {

        val partOne = codePartOne?.text.toString()
        val partTwo = codePartTwo?.text.toString()
        val partThree = codePartThree?.text.toString()
        val partFour = codePartFour?.text.toString()

        if (partOne.length == partLength && partTwo.length == partLength
            && partThree.length == partLength && partFour.length == partLength) {

            // The button is disabled before the request goes out, so repeated taps do not send the
            // code twice.
            sendCodeButton?.let { disableView(it) }

            presenter?.let {
                App.requireAnalytics().logEvent("doc_verification_send_code", null)

                it.view?.showProgress()

                var sendCodeRequest = hashMapOf("Part1" to partOne,
                    "Part2" to partTwo,
                    "Part3" to partThree,
                    "Part4" to partFour)

                var sendCodeObservable = if (SharedPrefUtils.getInstance().getBoolean("IS_LOGED_IN", false))
                    App.dagger.createStorage().sendSmsCode(sendCodeRequest)
                else App.dagger.createSessionConfig().sendSms(sendCodeRequest)

                sendCodeObservable
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(VerificationCodeRequestObserver(it))

            }

        } else {
            showMessage(getString(R.string.paste_from_clipboard_16_letters_error))
        }
    }
}
