package app.galleno.detailed

import android.Manifest
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.claim.state.AppealActions
import app.claim.state.ClaimStorage
import app.claim.state.DownloadErrorHandler
import app.claim.state.DownloadSuccessHandler
import app.claim.state.DownloadedFileWriter
import app.claim.state.FileClickListener
import app.claim.state.SharedPrefUtils
import app.logging.AppLogger
import app.claim.ui2.BaseFragment
import ua.gov.lanrodex.App
import ua.gov.lanrodex.kmes.KmesActivity
import ua.gov.lanrodex.kmes.detailed.KmesDetailedFragment
import ua.gov.lanrodex.models.appeals.PfuFile
import ua.gov.lanrodex.R

class KmesFilesFragment: BaseFragment(), FileClickListener {
	/**
	 * Must match the code checked in onRequestPermissionsResult; other codes are only logged.
	 */
	private val storageRequestCode = 100
	/**
	 * Remember the file asked for while the permission dialog is open, so it can be downloaded
	 * once access is granted.
	 */
	private var pendingFileName = ""
	private var pendingFileId = ""

	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
		val rootView = inflater.inflate(R.layout.employment_history_file_fragment, container, false)
		val docList = ArrayList<PfuFile>()
		// Files come from the item held statically by KmesDetailedFragment; with no item the row
		// list stays empty.
		KmesDetailedFragment.getItem()?.getFiles()?.forEach {
			docList.add(PfuFile(it))
		}
		ClaimStorage.addFilesRow(context,
				rootView.findViewById(R.id.ll_files),
				"",
				docList,
				this)
		return rootView
	}
	override fun downloadFile(fileName: String, fileId: String, eaId: String, subSys: String){
		// Throws if the fragment is no longer attached to an activity.
		if (ClaimStorage.hasStoragePermissions(activity!!)) {
			App.firebaseAnalytics.a("kmes_file_download", null)
			// Without a request id nothing is downloaded and no message is shown.
			if (KmesDetailedFragment.getItem()?.getREQID() != null) {
				val actions = AppealActions()
				val reqId = KmesDetailedFragment.getItem()?.getREQID()!!
				// The cast fails if this fragment is hosted by any activity other than
				// KmesActivity.
				val activity = this.activity as KmesActivity
				AppLogger.log(actions, "Download Kmes file.")
				hideProgress()
				App.dagger.apiService().downloadKmesFile(reqId, fileId)
						.b(g.a.g.a_2.a())
						.a(DownloadedFileWriter(actions, fileName, this))
						.a(g.a.a.a.a_2.a())
						.a(DownloadSuccessHandler(actions, this, activity, fileName), DownloadErrorHandler(actions, this, fileName))
			}
		} else {
			pendingFileName = fileName
			pendingFileId = fileId
			val PERMISSIONS_STORAGE = arrayOf<String>(
					Manifest.permission.WRITE_EXTERNAL_STORAGE,
					Manifest.permission.READ_EXTERNAL_STORAGE
			)
			requestPermissions(PERMISSIONS_STORAGE, storageRequestCode)
		}
	}

	override fun onRequestPermissionsResult(requestCode:Int, permissions:Array<String>, grantResults:IntArray) {
		if(requestCode==storageRequestCode){
			// An empty result array (a cancelled request) counts as denied; any single non-granted
			// entry also denies.
			var isGranted = grantResults.isNotEmpty()
			grantResults.forEach{
				if(it!=PackageManager.PERMISSION_GRANTED){
					isGranted=false
				}
			}
			val bundle = Bundle()
			bundle.putString("storage_permission", isGranted.toString())
			App.firebaseAnalytics.a("storage_permission", bundle)
			if(isGranted){
				SharedPrefUtils.getInstance().putBoolean("DATA_STORAGE_PERMISSION_GRANTED", true)
				// The retry passes empty eaId and subSys, which this download path does not use.
				downloadFile(pendingFileName, pendingFileId, "", "")
				AppLogger.log(this, "Storage permission is granted ${isGranted}")
				// Only one file is pending, so a second request made before the dialog closes
				// replaces the first.
				return
			}else{
				AppLogger.log(this, "Storage permission denied")
				SharedPrefUtils.getInstance().putBoolean("DATA_STORAGE_PERMISSION_GRANTED", false)
				showMessage(getString(R.string.explain_storage_permission_file), true)
			}
		}else{
			val bundle = Bundle()
			bundle.putString("permission_request_code", requestCode.toString())
			App.firebaseAnalytics.a("permission_request_code", bundle)
			AppLogger.log(this, "strange onRequestPermissionsResult requestcode $requestCode")
		}
	}
}
