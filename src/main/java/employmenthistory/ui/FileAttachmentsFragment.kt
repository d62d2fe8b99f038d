/*
 * Lists file attachments and downloads the one the user picks, asking for storage permission first
 * when it is needed. newInstance stores the files, and onCreateView builds the file rows through
 * AppUtils.helper with this fragment as the DownloadListener. startDownload either downloads
 * straight away or saves its arguments and requests permissions. onRequestPermissionsResult logs
 * the outcome and, when every permission is granted, calls startDownload again with the saved
 * arguments.
 */
package employmenthistory.ui

import android.Manifest
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import app.claim.core.state.AppUtils
import app.claim.state.AppealActions
import app.claim.state.DownloadListener
import app.claim.state.SharedPrefUtils
import app.claim.ui2.BaseFragment
import app.logging.AppLogger
import ua.gov.lanrodex.App
import ua.gov.lanrodex.R
import ua.gov.lanrodex.models.appeals.AppealType
import ua.gov.lanrodex.models.appeals.PfuFile

class FileAttachmentsFragment : BaseFragment(), DownloadListener {

    private var viewCache: HashMap<*, *>? = null
    /**
     * Matches the permission result in onRequestPermissionsResult to the request made in
     * startDownload.
     */
    private val requestCode = 100
    /**
     * These four fields hold the arguments of a download that is waiting for permission; they are
     * filled only when startDownload has to ask.
     */
    private var fileName: String = ""
    private var fileId: String = ""
    private var eaId: String = ""
    private var subSys: String = ""
    var files: List<PfuFile>? = null

    companion object {
        fun newInstance(files: List<PfuFile>?): FileAttachmentsFragment {
            val fragment = FileAttachmentsFragment()
            fragment.files = files?.mapNotNull { it }
            return fragment
        }
    }


    override fun onDestroyView() {
        super.onDestroyView()
        viewCache?.clear()
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.employment_history_file_fragment, container, false)

        AppUtils.helper.addFilesRow(requireContext(), view.findViewById(R.id.ll_files), subSys, files, this)

        return view
    }

    override fun startDownload(fileName: String, fileId: String, eaId: String, subSys: String) {
        // Requires an attached activity, because activity!! throws otherwise.
        if (AppUtils.helper.hasStoragePermissions(activity!!)) {
            AppLogger.logValues(this, "file downloading $fileId")
            // The appeal type is fixed to EPP, and the activity is cast to AppCompatActivity for
            // the download.
            AppealActions().downloadAppealFile(fileName, fileId, eaId, AppealType.EPP.toString(), activity as AppCompatActivity, this)
        } else {
            // Remember the request so the download can resume once storage access is granted
            this.fileName = fileName
            this.fileId = fileId
            this.eaId = eaId
            this.subSys = subSys
            val storagePermissions = arrayOf(
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE)
            // The result comes back through onRequestPermissionsResult with this code.
            requestPermissions(storagePermissions, requestCode)
        }
    }

    override fun onRequestPermissionsResult(requectCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        when (requectCode) {
            requestCode -> {
                // An empty result array goes to the else branch and is handled as a denial.
                if (grantResults.isNotEmpty()) {
                    // all is true only if every entry was granted, so granting just one of the two
                    // storage permissions still counts as a denial; for example, [GRANTED, DENIED]
                    // gives false.
                    var grantedPermissionRes = grantResults.all { it == PackageManager.PERMISSION_GRANTED }

                    // The outcome is sent to analytics as the string true or false under
                    // storage_permission.
                    val bundle = Bundle()
                    bundle.putString("storage_permission", grantedPermissionRes.toString())
                    App.requireAnalytics().logEvent("storage_permission", bundle)

                    if (grantedPermissionRes) {
                        SharedPrefUtils.Instance.putBoolean("DATA_STORAGE_PERMISSION_GRANTED", grantedPermissionRes)

                        // Retries the download with the arguments that were saved when the request
                        // was made.
                        startDownload(fileName, fileId, eaId, subSys)

                        AppLogger.logValues(this, "Storage permission is granted $grantedPermissionRes")
                    } else {
                        AppLogger.logValues(this, "Storage  permission denied")
                        SharedPrefUtils.instance().putBoolean("DATA_STORAGE_PERMISSION_GRANTED", false)
                        val missingPerm = getString(R.string.explain_storage_permission_file)
                        showMessage(missingPerm, true)
                    }
                } else {
                    // Handled the same way as the denial above: analytics gets false, the stored
                    // flag is set to false, and the explanation message is shown.
                    val bundle = Bundle()
                    bundle.putString("storage_permission", false.toString())
                    App.getAnalytics().logEvent("storage_permission", bundle)
                    AppLogger.logMessage(this, "Storage permission denied")
                    SharedPrefUtils.getInstance().putBoolean("DATA_STORAGE_PERMISSION_GRANTED", false)
                    val missingPerm = getString(R.string.explain_storage_permission_file)

                    showMessage(missingPerm, true)
                }
                return
            }
            else -> {
                // Any other request code is only logged and reported to analytics, so this
                // fragment does nothing with results meant for other requests.
                val data = Bundle().apply { putString("permission_request_code", requectCode.toString()) }
                App.requireAnalytics().logEvent("permission_request_code", data)
                AppLogger.logValues(this, "strange onRequestPermissionsResult requestcode $requectCode")
            }
        }
    }


    override fun onReady() {
        viewCache?.clear()
    }
}
