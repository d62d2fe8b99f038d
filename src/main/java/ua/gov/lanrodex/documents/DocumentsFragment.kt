/*
 * Shows the user's completed document appeals and lets the user download their files. onStart gets
 * a presenter from the dagger graph, sets this fragment as its view and asks it to load appeals.
 * release() filters whatever response the presenter holds down to items of type "Документ" with
 * status "Виконано", then hands them to an AppealsAdapter together with this fragment.
 * startDownload either downloads at once or stores the request in the pending fields and asks for
 * storage permissions. onRequestPermissionsResult replays the stored request once permission is
 * granted. onDetach clears the presenter's view and response.
 */
package ua.gov.lanrodex.documents

import android.Manifest
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import app.appeals.list.AppealsAdapter
import app.appeal.detail.AppealsPresenter
import app.claim.core.state.AppUtils
import app.claim.state.AppealActions
import app.claim.state.DownloadListener
import app.claim.state.SharedPrefUtils
import app.claim.ui2.BaseFragment
import app.logging.AppLogger
import kotlinx.android.synthetic.main.documents_fragment.*
import ua.gov.lanrodex.App
import ua.gov.lanrodex.R
import ua.gov.lanrodex.models.appeals.AppealItem

class DocumentsFragment : BaseFragment(), DownloadListener {
    @JvmField
    var presenter: AppealsPresenter? = null
    /**
     * Set only in onCreateView; reading it before then throws
     * UninitializedPropertyAccessException.
     */
    lateinit var fragmentView : View

    /**
     * Matched in onRequestPermissionsResult to tell this fragment's storage request apart from any
     * other request code.
     */
    private val storagePermissionRequestCode = 100
    /**
     * The pending fields hold the arguments of the last download blocked by missing permission. A
     * second blocked request overwrites the first, so only the latest one is replayed.
     */
    private var pendingFileName = ""
    private var pendingFileId = ""
    private var pendingEaId = ""
    private var pendingSubSys = ""

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        val view: View = inflater.inflate(R.layout.documents_fragment, container, false)
        fragmentView = view
        return fragmentView
    }

    override fun release() {

        // A null or empty response shows the empty label and leaves the recycler without a layout
        // manager or adapter.
        if (presenter?.response?.items == null || presenter?.response?.items?.isEmpty() == true) {

            tv_no_docs_value?.visibility = View.VISIBLE
            return
        } else {
            recycler_view?.layoutManager = LinearLayoutManager(activity)
            val docs = ArrayList<AppealItem>()
            presenter?.response?.items?.forEach {
                // Keeps only completed document items, and `it?` skips null entries. For example,
                // the items [Документ/Виконано, Документ/other status, other type/Виконано] yield
                // one entry.
                if (it?.typeName == "Документ" && it.statusName == "Виконано") {
                    docs.add(it)
                    AppLogger.logMessage(this, "Documents. Appeal id: ${it.id}")
                    // The type codes of the appeal's own files and of its reply files are only
                    // logged; they do not affect which items are shown.
                    it.data?.files?.forEach { file ->
                        AppLogger.logMessage(this, "Documents. File typeCode: ${file.typecode}")
                    }
                    it.data?.reply?.files?.forEach { file ->
                        AppLogger.logMessage(this, "Documents. File Reply typeCode: ${file.typecode}")
                    }
                }
            }
            // A response that has items but none that match is treated the same as no response, so
            // the label is shown here too.
            if (docs.isEmpty()) {
                tv_no_docs_value?.visibility = View.VISIBLE
            } else {
                AppLogger.logMessage(this, "Documents. Documents size ${docs.size}")
                recycler_view?.adapter = AppealsAdapter(docs, this)
                // Hides the label in case an earlier release() call made it visible.
                tv_no_docs_value?.visibility = View.GONE
            }
        }
    }

    override fun onDetach() {
        // Clearing response means a release() call before the next load finds no items and shows
        // the empty label.
        presenter?.view = null
        presenter?.response = null
        super.onDetach()

    }

    override fun onStart() {
        super.onStart()
        // The presenter is fetched on every start, and its view is set before loadAppeals so the
        // load runs with this fragment as its view.
        presenter = App.dagger.scannerProvider.get()
        presenter?.view = this
        presenter?.loadAppeals(false)
    }

    override fun startDownload(fileName: String, fileId: String, eaId :String, subSys : String){
        // activity!! requires the fragment to be attached. The analytics event is logged only for
        // downloads that actually start.
        if (AppUtils.hasStoragePermissions(activity!!)) {
            val params = Bundle()
            params.putString("appeal_detailed_file_download", "documents")
            App.analytics().logEvent("appeal_detailed_file_download", params)
            AppealActions().downloadAppealFile(fileName, fileId, eaId, subSys, activity as AppCompatActivity, this)
        } else {
            pendingFileName = fileName
            pendingFileId = fileId
            pendingEaId = eaId
            pendingSubSys = subSys
            // Write and read access are requested together. The answer arrives in
            // onRequestPermissionsResult under the same request code.
            requestPermissions(arrayOf(
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE), storagePermissionRequestCode)
        }
    }

    /**
     * Handles requesting storage permissions (standard procedure)
     * If permission granted
     * downloads file
     * else
     * shows popup message
     */
    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<String>,
        grantResults: IntArray
    ) {
        if (requestCode == storagePermissionRequestCode) {
            // The permission counts as granted only if results came back and none differs from
            // PERMISSION_GRANTED. [GRANTED, GRANTED] gives true, [GRANTED, DENIED] gives false,
            // and an empty array from a cancelled request gives false.
            val permissionGranted =
                grantResults.isNotEmpty() && null == grantResults.find { it != PackageManager.PERMISSION_GRANTED }
            val params = Bundle()
            params.putBoolean("storage_permission", permissionGranted)
            App.requireAnalytics().logEvent("storage_permission", params)
            if (permissionGranted) {
                // The outcome is kept in shared preferences under this key; a denial stores false
                // under the same key.
                SharedPrefUtils.instance().putBoolean("DATA_STORAGE_PERMISSION_GRANTED", permissionGranted)
                // Retries the stored download; startDownload checks the permission again before
                // starting.
                startDownload(pendingFileName, pendingFileId, pendingEaId, pendingSubSys)
                AppLogger.logMessage(this, "Storage permission is granted $permissionGranted")
            } else {
                AppLogger.logValues(this, "Storage permission denied")
                SharedPrefUtils.getInstance().putBoolean("DATA_STORAGE_PERMISSION_GRANTED", false)
                showMessage(getString(R.string.explain_storage_permission_file), true)
            }
        } else {
            // Request codes other than the storage one are only logged and sent to analytics.
            val params = Bundle()
            params.putString("permission_request_code", "$requestCode")
            App.requireAnalytics().logEvent("permission_request_code", params)
            AppLogger.logValues(this, "strange onRequestPermissionsResult requestcode $requestCode")
        }
    }

}
