/*
 * Lists the files of the selected item and downloads one on request. onCreateView wraps each file
 * of KmesDetailedFragment.item in a PfuFile and hands the list to AppUtils.addFilesRow, with this
 * fragment as the DownloadListener. startDownload has two paths. With storage permission it runs
 * the download chain. Without it, it stores the file name and id and asks for permission.
 * onRequestPermissionsResult calls startDownload again with the stored values once every
 * permission is granted, so the pending fields link the two calls.
 */
package app.galleno.detailed

import android.Manifest
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.mobile.main.common.AppUtils
import app.claim.state.AppealActions
import app.claim.state.KmesErrorConsumer
import app.claim.state.KmesSaveConsumer
import app.claim.state.KmesDownloadMapper
import app.claim.state.DownloadListener
import app.claim.state.SharedPrefUtils
import app.logging.AppLogger
import app.claim.ui2.BaseFragment
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import ua.gov.lanrodex.App
import ua.gov.lanrodex.kmes.KmesActivity
import ua.gov.lanrodex.kmes.detailed.KmesDetailedFragment
import ua.gov.lanrodex.models.appeals.PfuFile
import ua.gov.lanrodex.R

class KmesFilesFragment: BaseFragment(), DownloadListener {
	private val storageRequestCode = 100
	/**
	 * These keep the requested file between the permission request and its result. They stay empty
	 * until a request is made without permission.
	 */
	private var pendingFileName = ""
	private var pendingFileId = ""

	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
		val rootView = inflater.inflate(R.layout.employment_history_file_fragment, container, false)
		val docList = ArrayList<PfuFile>()
		KmesDetailedFragment.item?.files?.forEach {
			docList.add(PfuFile(it))
		}
		AppUtils.addFilesRow(context,
				rootView.findViewById(R.id.ll_files),
				"",
				docList,
				this)
		return rootView
	}
	override fun startDownload(fileName: String, fileId: String, eaId: String, subSys: String){
		// activity!! throws if the fragment is no longer attached.
		if (AppUtils.hasStoragePermission(activity!!)) {
			App.firebaseAnalytics.logEvent("kmes_file_download", null)
			// If the selected item has no rEQID, the request is dropped silently.
			if (KmesDetailedFragment.item?.rEQID != null) {
				val actions = AppealActions()
				val reqId = KmesDetailedFragment.item?.rEQID!!
				val activity = this.activity as KmesActivity
				AppLogger.log(actions, "Download Kmes file.")
				showProgress()
				// The fetch is subscribed on the io scheduler and KmesDownloadMapper runs there
				// too. Results reach KmesSaveConsumer or KmesErrorConsumer on the main thread.
				App.dagger.createStorage().attachCmesFile(reqId, fileId)
						.subscribeOn(Schedulers.io())
						.flatMap(KmesDownloadMapper(actions, fileName, this))
						.observeOn(AndroidSchedulers.mainThread())
						.subscribe(KmesSaveConsumer(actions, this, activity, fileName), KmesErrorConsumer(actions, this, fileName))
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
			// A grant needs a non-empty array in which every entry is granted. For example,
			// [GRANTED, DENIED] gives false, and an empty array from a cancelled request also
			// gives false.
			var isGranted = grantResults.isNotEmpty()
			grantResults.forEach{
				if(it!=PackageManager.PERMISSION_GRANTED){
					isGranted=false
				}
			}
			val bundle = Bundle()
			bundle.putString("storage_permission", isGranted.toString())
			App.requireAnalytics().logEvent("storage_permission", bundle)
			if(isGranted){
				SharedPrefUtils.instance.putBoolean("DATA_STORAGE_PERMISSION_GRANTED", true)
				// eaId and subSys are passed empty because this fragment's startDownload does not
				// read them.
				startDownload(pendingFileName, pendingFileId, "", "")
				AppLogger.log(this, "Storage permission is granted ${isGranted}")
				return
			}else{
				AppLogger.log(this, "Storage permission denied")
				SharedPrefUtils.instance.putBoolean("DATA_STORAGE_PERMISSION_GRANTED", false)
				showMessage(getString(R.string.explain_storage_permission_file), true)
			}
		}else{
			// Results for other request codes are only logged and reported to analytics.
			val bundle = Bundle()
			bundle.putString("permission_request_code", requestCode.toString())
			App.requireAnalytics().logEvent("permission_request_code", bundle)
			AppLogger.log(this, "strange onRequestPermissionsResult requestcode $requestCode")
		}
	}
}
