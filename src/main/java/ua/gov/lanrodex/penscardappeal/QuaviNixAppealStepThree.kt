/*
 * Lets the user attach image documents to a claim, one document type at a time, from the camera or
 * a multi-select file picker. The type is chosen in log(). Picked files are copied into files that
 * claimRepository builds and are compressed off the main thread. Each result then goes through
 * addChosenFile, which tags it with the current type, refreshes the type list and counter, and
 * saves the list as JSON. The docTypeId, docTypeName and cameraFile fields carry the choice across
 * the asynchronous permission and activity results, so log() must run before those results arrive.
 * The continue button saves the list and checks required types before navigating.
 */
package ua.gov.lanrodex.penscardappeal

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import androidx.navigation.Navigation
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.base.core.claim.ClaimStepFragment
import app.claim.core.state.AppUtils
import app.claim.files.ReferencePresenter
import app.claim.state.ClaimFileActions
import app.claim.state.Logger2
import app.claim.state.SharedPrefUtils
import app.claim.ui.ClaimFileAdapter
import app.claim.ui.DocTypeAdapter
import app.claim.ui.ImageCompression
import app.logging.AppLogger
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import ru.bartwell.exfilepicker.ExFilePicker
import ru.bartwell.exfilepicker.data.ExFilePickerResult
import ru.bartwell.exfilepicker.ui.activity.ExFilePickerActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import kotlin.coroutines.CoroutineContext
import ua.gov.lanrodex.App
import ua.gov.lanrodex.MainActivity
import ua.gov.lanrodex.R
import ua.gov.lanrodex.models.claim.ClaimFile
import ua.gov.lanrodex.models.claim.Reference

/**
 * Third claim step, where the user attaches documents by doc type, up to 50 files. The chosen-file
 * list is saved in preferences under "FILES_SP_KEY" plus claimHash, so onStart(), persistChosenFiles
 * and addChosenFile must all build the same key.
 */
class QuaviNixAppealStepThree : ClaimStepFragment(), CoroutineScope, Logger2, ClaimFileActions {

    /**
     * Request codes that route callbacks. The two permission codes are matched in
     * onRequestPermissionsResult and the two activity codes in onActivityResult, so each of the
     * four values must stay distinct.
     */
    val storagePermissionRequest = 299
    val cameraPermissionRequest = 300
    val filePickerRequest = 101
    val cameraCaptureRequest = 102

    /**
     * Created in initChosenFilesRecyclerView. Until then, getChosenFileCount reports 0 and the
     * adapter calls here are skipped.
     */
    var chosenFilesAdapter: ClaimFileAdapter? = null
    /**
     * Set by log() from the type the user tapped. Permission results, picker copies and
     * addChosenFile all read these fields later, so files are tagged with whichever type was
     * chosen last.
     */
    var docTypeId: String = ""
    var docTypeName: String = ""

    /**
     * Target of the current camera capture, written by startCameraCapture and read back in
     * onActivityResult when the camera returns RESULT_OK.
     */
    var cameraFile: File? = null

    /**
     * Assigned in onStart before super.onStart(), with this fragment as its view. It supplies the
     * document-type references and builds target files.
     */
    var claimRepository: ReferencePresenter? = null

    override fun persistChosenFiles() {
        // Uses the same key as onStart and addChosenFile, so a restored list belongs to the
        // current claimHash.
        val key: String = "FILES_SP_KEY" + ClaimStepFragment.claimHash
        val json = Gson().toJson(ClaimStepFragment.getChosenFiles())
        SharedPrefUtils.getInstance().putString(key, json)
    }

    override fun checkRequiredFiles() {
        // In this method, true means "something is missing". goToNextStep navigates only while the
        // flag is false.
        ClaimStepFragment.setRequiredFIlesUploaded(false)

        // With no repository or no loaded references, the flag ends up true, so the step stays
        // blocked.
        if (claimRepository == null || claimRepository?.references?.isEmpty() == true) {
            ClaimStepFragment.setRequiredFIlesUploaded(true)
            return
        }

        // Keeps only the non-null references marked required. Only their ids are compared against
        // the fileType of chosen files.
        val requiredFiles = ArrayList(claimRepository?.references
            ?.values
            ?.filter { ref -> ref != null && ref.isRequiredFile() })

        val requiredIds = requiredFiles
            .map { f -> f.id }

        val chosenTypes = chosenFilesAdapter
            ?.items
            ?.map { f -> f.fileType }

        // Any required id absent from the chosen types sets the flag. For example, required [A, B]
        // with chosen types [A] leaves B unmatched, so the flag becomes true.
        requiredIds.forEach { id ->
            if (!chosenTypes?.contains(id)!!) {
                ClaimStepFragment.setRequiredFIlesUploaded(true)
            }
        }
    }

    /**
     * Counts adapter items, giving 0 before the adapter exists. This count is checked against the
     * 50-file limit.
     */
    fun getChosenFileCount(): Int {
        return chosenFilesAdapter?.items?.size ?: 0
    }

    override fun goToNextStep() {
        // Recomputes the flag first, so the decision reflects the current adapter contents.
        checkRequiredFiles()

        if (!ClaimStepFragment.isRequiredFIlesUploaded()) {
            val mainActivity = activity as MainActivity
            // Navigation goes through the activity's nav host to the PDF step.
            val navController = Navigation.findNavController(mainActivity, R.id.nav_pfu_fragment)
            navController.navigate(R.id.claim_pension_card_step_pdf, null)
        } else {
            showMessage(getString(R.string.not_all_required_files_attached))
        }
    }

    fun updateFileCountInfo() {
        val fileCount = view?.findViewById<TextView?>(R.id.tv_file_count)

        if (fileCount != null) {
            // The string gets the current count and the fixed limit, for example 3 and 50.
            val fileCountStr = getString(R.string.claim_file_count_info, getChosenFileCount(), 50)

            fileCount.text = fileCountStr
        }
    }

    /**
     * Records the camera choice, prepares a target file and asks a camera app to write the photo
     * into it through a FileProvider URI.
     */
    fun startCameraCapture(fileType: String) {
        val bundle = Bundle()
        bundle.putString("claim_file", "camera")
        App.getAnalytics().logEvent("claim_file", bundle)

        // If the repository returns null, the cameraFile!! below throws and the generic catch logs
        // it, so no camera is started.
        cameraFile = claimRepository?.buildDocFile(fileType, ClaimStepFragment.claimHash)

        AppLogger.logValues(this, "File path " + cameraFile?.path)

        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        // Lets the camera app access the content URI passed as EXTRA_OUTPUT.
        intent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
        try {
            val uri = FileProvider.getUriForFile(activity!!,
                "ua.gov.lanrodex.fileprovider",
                cameraFile!!)
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri)
            startActivityForResult(intent, cameraCaptureRequest)
        } catch (anfe: ActivityNotFoundException) {
            AppLogger.logValues(this, "start activity camera activity not found exception")
            val no_preview_toast = getString(R.string.camera_app_not_found)
            showMessage(no_preview_toast)
            AppUtils.helper.logException(anfe)
            anfe.printStackTrace()
        } catch (e: Exception) {
            AppUtils.helper.logException(e)
        }
    }

    /**
     * Uses the Main dispatcher, so blocks launched from this fragment can touch views. Each read
     * builds a new Job, so those launches do not share one job.
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main + Job()

    /**
     * Sets the layout manager once, then fills the list.
     */
    override fun initDoctypeRecyclerView() {
        view?.findViewById<RecyclerView?>(R.id.rv_doc_types)?.layoutManager = LinearLayoutManager(activity)
        populateDoctypeRecyclerView()
    }

    /**
     * Rebuilds the type list after every change to the chosen files, and updates the add button
     * and counter to match.
     */
    override fun populateDoctypeRecyclerView() {
        val fab = view?.findViewById<FloatingActionButton?>(R.id.fab)

        if (getChosenFileCount() < 50) {
            fab?.show()
        } else {
            fab?.hide()
        }

        val docTypeList = ArrayList<Pair<Reference?, Boolean>>()

        // Builds one (reference, hasFile) pair per reference key. A type counts as having a file
        // when some chosen file's fileTypeUi equals the key.
        claimRepository?.references?.keys?.forEach { k ->
            var itemFound = false
            if (chosenFilesAdapter?.items?.isNotEmpty() == true) {
                chosenFilesAdapter?.items?.forEach { f ->
                    if (f.fileTypeUi == k) {
                        itemFound = true
                        // This return@forEach only ends the current lambda call. The scan goes on,
                        // but itemFound stays true.
                        return@forEach
                    }
                }
            }

            // getValue cannot miss here because k comes from the same map's keys.
            val ref = claimRepository?.references?.getValue(k)

            docTypeList.add(Pair(ref, itemFound))
        }

        val rvAdapter = DocTypeAdapter(this, docTypeList, null)

        view?.findViewById<RecyclerView?>(R.id.rv_doc_types)?.adapter = rvAdapter

        updateFileCountInfo()
    }

    /**
     * Starts with the type panel hidden. The add button opens the panel, and the hide button
     * closes it again while re-applying the 50-file rule to the add button.
     */
    override fun hideDoctypeRecyclerView() {
        val clDoctypeList = view?.findViewById<ConstraintLayout?>(R.id.cl_doc_type_list)
        clDoctypeList?.visibility = View.GONE

        view?.findViewById<FloatingActionButton?>(R.id.fab)?.setOnClickListener {
            view?.findViewById<FloatingActionButton?>(R.id.fab)?.hide()
            view?.findViewById<ConstraintLayout?>(R.id.cl_doc_type_list)?.visibility = View.VISIBLE
        }

        view?.findViewById<Button?>(R.id.btn_hide_doc_type_list)?.setOnClickListener {
            if (getChosenFileCount() < 50) {
                view?.findViewById<FloatingActionButton?>(R.id.fab)?.show()
            } else {
                view?.findViewById<FloatingActionButton?>(R.id.fab)?.hide()
            }
            view?.findViewById<ConstraintLayout?>(R.id.cl_doc_type_list)?.visibility = View.GONE
        }

        // Asks the presenter to load the references that fill the type list.
        claimRepository?.loadReferences("VD_VPP")
    }

    override fun initChosenFilesRecyclerView() {
        // The adapter is built from ClaimStepFragment.getChosenFiles(), the same list that
        // persistChosenFiles and addChosenFile serialize.
        chosenFilesAdapter = ClaimFileAdapter(this, ClaimStepFragment.getChosenFiles())
        view?.findViewById<RecyclerView?>(R.id.rv_chosen_file)?.adapter = chosenFilesAdapter
        // Refreshes the type marks so they match the restored files.
        populateDoctypeRecyclerView()
    }

    /**
     * Saved files and claimRepository are set up before super.onStart() runs. When nothing is
     * stored, or the stored JSON parses to null, the current chosen-file list is kept.
     */
    override fun onStart() {
        val claimHash = ClaimStepFragment.claimHash
        val claimSPFiles = SharedPrefUtils.getInstance().getString("FILES_SP_KEY" + claimHash, "")
        val typeToken = object : TypeToken<List<ClaimFile>>() {}.type
        // Parses the stored JSON back into ClaimFile objects using a TypeToken for the generic
        // list type.
        val restoredItems = Gson().fromJson<List<ClaimFile>?>(claimSPFiles, typeToken)

        if (restoredItems != null) {
            ClaimStepFragment.setChosenFiles(ArrayList(restoredItems))
        }

        claimRepository = App.dagger.validatorProvider.get()
        claimRepository?.view = this

        // The parent's onStart runs only once the restored list and repository are in place.
        super.onStart()

        updateFileCountInfo()

        // The continue button saves the list before checking and navigating, so the stored JSON
        // matches what is shown.
        val footer = view?.findViewById<View?>(R.id.footer_buttons)
        footer?.let {
            val nextStepButton = footer.findViewById<Button?>(R.id.btn_continue)
            nextStepButton?.let {
                it.setOnClickListener {
                    persistChosenFiles()
                    goToNextStep()
                }
            }
        }
    }

    /**
     * The work runs in GlobalScope, resizing off the main thread, and this function returns at once, so
     * callers do not wait for resizing. Files are handled in list order, and null or unresizable
     * entries are dropped.
     */
    suspend fun processSelectedFiles(data: ArrayList<File?>) {
        GlobalScope.launch(Dispatchers.Main) {
            data.forEach {
                // Compression runs on the Default dispatcher. Each loop step waits for its file,
                // so results are added one at a time in order.
                val resized = withContext(Dispatchers.Default) { resizeImage(it) }
                // Runs back on Main, because addChosenFile updates the adapter and views.
                resized?.resultPath?.let { path -> addChosenFile(File(path)) }
            }
            // Takes down the loader that showLoading put up.
            hideProgress()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.pens_card_appeal_step_three, container, false)
    }

    /**
     * Compresses one file and returns the outcome only on success. Otherwise it shows a message,
     * drops any adapter entry with the source path and returns null.
     */
    fun resizeImage(srcFile: File?): ImageCompression.CompressOutcome? {
        // A null entry can reach here when the repository built no target file.
        if (srcFile == null) {
            AppLogger.logValues(this, "Resize not started. File is null")
            return null
        }

        val start = System.currentTimeMillis()
        AppLogger.logValues(this, "Source File. Size ${srcFile.length()}. Path ${srcFile.path}")
        val localFile = srcFile.absolutePath

        val result = ImageCompression.CompressOutcome()
        var newFile: String?

        try {
            // Any exception from compression is logged and treated as a failed result.
            newFile = ImageCompression.compress(localFile, 7200, 10800, 1024)
        } catch (e: Exception) {
            AppLogger.logValues(ImageCompression, e)
            AppUtils.helper.logException(e)
            newFile = null
        }

        result.sourcePath = localFile
        result.resultPath = newFile
        // A null result path marks the outcome as failed with status 1. Any nonzero status takes
        // the failure branch below.
        if (newFile == null) {
            result.status = 1
        }

        AppLogger.logValues(this, "Target File. Size ${srcFile.length()}. Compress result ${result.status}")
        val delta = System.currentTimeMillis() - start
        AppLogger.logValues(this, "Resize end in $delta ")

        if (result.status != 0) {
            val toast = App.getContext().getString(R.string.can_t_add_this_file)
            // This method runs on a background dispatcher, so the message and adapter changes are
            // posted to the UI thread.
            activity?.runOnUiThread {
                showMessage(toast)
                chosenFilesAdapter?.removeFileByPath(result.sourcePath ?: "")
                updateFileCountInfo()
            }

            AppUtils.helper.logException(Exception("can't resize file ${srcFile.absolutePath}. File size ${srcFile.length()}"))
            return null
        }

        return result
    }

    /**
     * Stores the tapped type, then offers the two attachment sources in a dialog.
     */
    override fun log(docTypeId: String, docTypeName: String) {
        this.docTypeId = docTypeId
        this.docTypeName = docTypeName
        val chooseAttachmentOptions = App.getContext().resources.getStringArray(R.array.choose_media_attachment)

        AlertDialog.Builder(activity)
            .setCancelable(true)
            .setItems(chooseAttachmentOptions, { _, which ->

                when (which) {
                    // Camera option. Without permission, onRequestPermissionsResult resumes with
                    // the stored docTypeId.
                    0 -> {

                        if (AppUtils.helper.hasCameraPermission()) {
                            startCameraCapture(docTypeId)
                        } else {
                            requestPermissions(arrayOf(Manifest.permission.CAMERA), cameraPermissionRequest)
                        }

                    }
                    // File option. Without storage permission, both permissions are requested and
                    // the picker opens once they are granted.
                    1 -> {
                        if (AppUtils.helper.hasStoragePermissions(activity!!)) {
                            openFilePicker(this, filePickerRequest)
                        } else {
                            requestPermissions(arrayOf(
                                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.READ_EXTERNAL_STORAGE
                            ), storagePermissionRequest)
                        }
                    }
                }
            })
            .create()
            .show()

        // show() does not block, so this runs right away: the add button follows the 50-file rule
        // and the type panel closes.
        val fab = view?.findViewById<FloatingActionButton?>(R.id.fab)
        if (getChosenFileCount() < 50) {
            fab?.show()
        } else {
            fab?.hide()
        }

        val clDoctypeList = view?.findViewById<ConstraintLayout?>(R.id.cl_doc_type_list)
        clDoctypeList?.visibility = View.GONE
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // The picker branch does not check resultCode. A missing or empty result only logs.
        if (requestCode == filePickerRequest) {
            val result = ExFilePickerResult.getFromIntent(data)
            if (result != null && result.count > 0) {
                val bundle = Bundle()
                bundle.putString("claim_file_chosen_file_count", result.count.toString())
                App.getAnalytics().logEvent("claim_file_chosen_file_count", bundle)
                // Runs on Main through this fragment's context. The loader shown here is removed
                // by processSelectedFiles.
                launch {
                    showLoading()
                    val resultFiles = ArrayList<File?>()
                    // Each picked name is joined to the picker's folder path, and a fresh target
                    // file is built under the current type.
                    result.names.forEach { path ->
                        val tempFile = File(result.path + path)
                        val addedFile = claimRepository?.buildDocFile(docTypeId, ClaimStepFragment.claimHash)
                        // File copying runs on IO. A failed copy is only logged, and the target
                        // file is still passed on.
                        try {
                            withContext(Dispatchers.IO) { copyFile(tempFile, addedFile) }
                        } catch (e: Exception) {
                            AppUtils.helper.logException(e)
                        }
                        resultFiles.add(addedFile)
                    }
                    // Returns right away. Compression and adding continue in processSelectedFiles.
                    processSelectedFiles(resultFiles)
                }
            } else {
                AppLogger.logValues(this, "File not chosen")
            }
        } else if (requestCode == cameraCaptureRequest) {
            // A cancelled capture is ignored and cameraFile is left as it was.
            if (resultCode == Activity.RESULT_OK) {
                launch {
                    showLoading()
                    val file = arrayListOf(cameraFile)
                    processSelectedFiles(file)
                }
            }
        }
    }

    /**
     * Wraps a file as a ClaimFile tagged with the current type. It then refreshes the type marks
     * and counter and saves the list.
     */
    fun addChosenFile(file: File?) {
        val newChosenItem = ClaimFile()
        // fileTypeUi holds the type name, while fileType holds the id that checkRequiredFiles
        // compares.
        newChosenItem.fileTypeUi = docTypeName
        newChosenItem.fileName = file?.name
        newChosenItem.fileNameUi = file?.name
        newChosenItem.path = file?.path
        newChosenItem.fileType = docTypeId

        chosenFilesAdapter?.addFile(newChosenItem)
        populateDoctypeRecyclerView()
        updateFileCountInfo()

        // Saves the list after each addition, so files survive even if the continue button is
        // never pressed.
        val claimSPFiles = ClaimStepFragment.getChosenFiles()
        val json = Gson().toJson(claimSPFiles)
        SharedPrefUtils.getInstance().putString("FILES_SP_KEY" + ClaimStepFragment.claimHash, json)
    }

    /**
     * Copies src into dst and does nothing when dst is null or a directory. A missing src makes
     * FileInputStream throw, which the caller catches.
     */
    @Throws(FileNotFoundException::class)
    fun copyFile(src: File?, dst: File?) {
        if (dst != null && !dst.isDirectory) {
            // use closes both streams even if copyTo fails.
            FileInputStream(src).use { input ->
                FileOutputStream(dst).use { output ->
                    input.copyTo(output)
                }
            }
        }
    }

    /**
     * Deletes the file behind a chosen entry from storage.
     */
    override fun onClaimFileLoaded(claimFile: ClaimFile) {
        try {
            // A null path makes !! throw, and the catch logs it.
            val fileReference = File(claimFile.path!!)
            val name = fileReference.name
            val absolutePath = fileReference.absolutePath
            // A false result from delete() is not reported.
            if (fileReference.delete()) {
                AppLogger.logValues(this, "file deleted $name. $absolutePath")
            }
        } catch (ex: Exception) {
            AppUtils.helper.logException(ex)
            AppLogger.logValues(this, "can't delete file")
        }
    }

    /**
     * Called by the chosen-file list after a file was removed from it: the document types are
     * shown again with their new state.
     */
    override fun onClaimFileError() {
        populateDoctypeRecyclerView()
    }

    /**
     * Opens the picker with analytics logged. The result comes back to the given fragment under
     * requestCode.
     */
    fun openFilePicker(fragment: Fragment, requestCode: Int) {
        val bundle = Bundle()
        bundle.putString("claim_file", "storage")
        App.getAnalytics().logEvent("claim_file", bundle)
        val i = Intent(activity, ExFilePickerActivity::class.java)

        // Several files may be picked, and onActivityResult loops over all of them.
        i.putExtra("CAN_CHOOSE_ONLY_ONE_ITEM", false)

        i.putExtra("IS_NEW_FOLDER_BUTTON_DISABLED", true)

        // Show a button to sort (ascending / descending)
        i.putExtra("IS_SORT_BUTTON_DISABLED", false)

        // Lets the user leave the picker without choosing.
        i.putExtra("IS_QUIT_BUTTON_ENABLED", true)

        // show only certain extensions
        i.putExtra("SHOW_ONLY_EXTENSIONS",
            arrayOf("jpeg", "jpg", "png", "bmp") as Array<out String>)

        // Sets the type of the chooser (files only)
        i.putExtra("CHOICE_TYPE", ExFilePicker.ChoiceType.FILES)

        // Sets the sorting type
        i.putExtra("SORTING_TYPE", ExFilePicker.SortingType.NAME_ASC)

        // The first list entry acts as "go up" in the folder view.
        i.putExtra("USE_FIRST_ITEM_AS_UP_ENABLED", true)

        // Starting from the given fragment routes the result to that fragment's onActivityResult.
        fragment.startActivityForResult(i, requestCode)
    }

    /**
     * Resumes the action that log() began once access is granted. Otherwise it shows an
     * explanation.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {

        if (requestCode == cameraPermissionRequest) {
            // An empty grantResults array is treated as a denial.
            if (grantResults.isNotEmpty()) {
                // all() requires every requested permission. The storage request asks for two, so
                // both must be granted.
                val permissionResult = grantResults.all { result -> result == PackageManager.PERMISSION_GRANTED }
                val bundle = Bundle()
                bundle.putBoolean("camera_permission", permissionResult)
                App.getAnalytics().logEvent("camera_permission", bundle)
                if (permissionResult) {
                    startCameraCapture(docTypeId)
                    AppLogger.logValues(this, "camera permission is granted " + permissionResult)
                } else {
                    AppLogger.d(this, "camera permission denied")
                    val explainCameraPermission = getString(R.string.explain_camera_permission)
                    showMessage(explainCameraPermission, true)
                }
            } else {
                val autstatsBundle = Bundle()
                autstatsBundle.putBoolean("camera_permission", false)
                App.getAnalytics().logEvent("camera_permission", autstatsBundle)
                AppLogger.logValues(this, "camera permission denied")
                val explainCameraPermission = getString(R.string.explain_camera_permission)
                showMessage(explainCameraPermission, true)
            }
        } else if (requestCode == storagePermissionRequest) {
            if (grantResults.isNotEmpty()) {
                val permissionResult = grantResults.all { result -> result == PackageManager.PERMISSION_GRANTED }
                val bundle = Bundle()
                bundle.putBoolean("storage_permission", permissionResult)
                App.getAnalytics().logEvent("storage_permission", bundle)

                if (permissionResult) {
                    openFilePicker(this, filePickerRequest)
                    // The grant is also saved as a preference flag.
                    SharedPrefUtils.getInstance().putBoolean("DATA_STORAGE_PERMISSION_GRANTED", permissionResult)
                    AppLogger.logValues(this, "storage permission is granted " + permissionResult)
                } else {
                    AppLogger.d(this, "storage permission denied")
                    val explainStoragePermissionPickFile = getString(R.string.explain_storage_permission_choose_file)
                    showMessage(explainStoragePermissionPickFile, true)
                }
            } else {
                val bundle = Bundle()
                bundle.putBoolean("storage_permission", false)
                App.firebaseAnalytics.logEvent("storage_permission", bundle)
                AppLogger.logValues(this, "storage permission denied")
                val explainStoragePermissionPickFile = getString(R.string.explain_storage_permission_choose_file)
                showMessage(explainStoragePermissionPickFile, true)
            }
        } else {
            // Any other request code is only reported to analytics and the log.
            val bundle = Bundle()
            bundle.putString("permission_request_code", requestCode.toString())
            App.getAnalytics().logEvent("permission_request_code", bundle)
            AppLogger.logValues(this, "strange onRequestPermissionsResult requestcode $requestCode")
        }
    }
}
