/*
 * Runs the document-attachment step of a claim or appeal: the user picks a document type from a
 * list, then attaches images from the camera or a file picker, and each image is copied,
 * compressed and added to the list of chosen files. Choosing a type calls log(), which stores the
 * type's id and name, shows a camera-or-storage dialog and, after any permission request, starts
 * the camera or picker. onActivityResult copies picked files on the IO dispatcher, processFiles
 * compresses them off the main thread, and addChosenFile tags each one with the stored type. The
 * chosen list is saved as JSON in shared preferences under "FILES_SP_KEY" plus storageKey and
 * reloaded in onStart, which first seeds that key from the appeal when opened with an "appealKey"
 * argument. A limit of 50 files governs the add button, the count label and how many picks are
 * kept, and Continue requires every required document type (and, for an appeal, one new file)
 * before navigating on.
 */
package ua.gov.lanrodex.claims.claim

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

import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import androidx.navigation.Navigation
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import ru.bartwell.exfilepicker.ExFilePicker.ChoiceType.FILES
import ru.bartwell.exfilepicker.ExFilePicker.SortingType.NAME_ASC
import ru.bartwell.exfilepicker.data.ExFilePickerResult
import ru.bartwell.exfilepicker.ui.activity.ExFilePickerActivity

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import java.io.File
import java.io.FileNotFoundException
import java.util.ArrayList

import app.claim.ui.ClaimFileAdapter
import app.claim.ui.DocTypeAdapter
import app.claim.ui.ImageCompression
import app.claim.files.ClaimFormBase
import app.claim.files.FileTypeComparator
import app.claim.files.ReferencePresenter
import app.claim.core.state.AppUtils
import app.claim.state.ClaimFileActions
import app.claim.state.Logger2
import app.claim.state.SharedPrefUtils
import app.logging.AppLogger

import ua.gov.lanrodex.App
import ua.gov.lanrodex.MainActivity
import ua.gov.lanrodex.R
import ua.gov.lanrodex.models.appeals.AppealItem
import ua.gov.lanrodex.models.claim.Claim
import ua.gov.lanrodex.models.claim.ClaimFile
import ua.gov.lanrodex.models.claim.Reference

/**
 * Serves as its own coroutine scope for UI work, as the Logger2 implementation passed to
 * DocTypeAdapter as this, and as the ClaimFileActions receiver for file load and error callbacks.
 */
class StepFiveFragment : ClaimFormBase(), CoroutineScope, Logger2, ClaimFileActions {
    /**
     * The permission codes and activity codes must stay distinct, because
     * onRequestPermissionsResult and onActivityResult route purely by these numbers.
     */
    private val storagePermissionRequest = 299
    private val cameraPermissionRequest = 300

    /**
     * filePickRequest results are read with ExFilePickerResult; cameraRequest results are handled
     * only on RESULT_OK, with the image already written to photoFile.
     */
    private val filePickRequest = 101
    private val cameraRequest = 102

    /**
     * Set by log() when a document type is chosen and read later by launchCamera, the camera
     * permission callback, the picker result and addChosenFile, so each new file is tagged with
     * the most recently chosen type; empty until the first choice.
     */
    private var docTypeId: String = ""
    private var docTypeName: String = ""
    private var chosenFileAdapter: ClaimFileAdapter? = null
    private var docTypes: ReferencePresenter? = null
    /**
     * Target of the pending camera capture: set in launchCamera and handed to processFiles when
     * the camera returns RESULT_OK.
     */
    private var photoFile: File? = null

    /**
     * The getter builds a new SupervisorJob on every read, so each launch here runs on the main
     * thread under its own job and one failing coroutine does not cancel another.
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main + SupervisorJob()

    /**
     * Rebuilds the document-type list and its added marks from the current chosen files; called
     * after each add, on file errors, from initSecondStep and from release.
     */
    fun refreshDocTypes() {
        val optionsFab = view?.findViewById<FloatingActionButton>((R.id.fab))
        // At 50 or more chosen files the add button is hidden, so no further type can be opened
        // from it.
        if (fileCount < 50) {
            optionsFab?.show()
        } else {
            optionsFab?.hide()
        }

        val uiTypes = ArrayList<Pair<Reference?, Boolean>>()
        // A type is marked added when any chosen file's fileTypeUi equals its reference key; with
        // no adapter yet, or no matching file, the mark is false.
        docTypes?.references?.keys?.forEach { type ->
            val isAdded = chosenFileAdapter?.items?.let { it.isNotEmpty() && it.any { i -> i.fileTypeUi == type } }
                ?: false
            uiTypes.add(Pair(docTypes?.references?.getValue(type), isAdded))
        }
        view?.findViewById<RecyclerView>(R.id.rv_doc_types)?.let {
            // A new DocTypeAdapter replaces the old one on each call, so the marks match the list
            // at call time.
            it.adapter = DocTypeAdapter(this, uiTypes, activity)
        }
        updateFileCountLabel()
    }

    fun updateFileCountLabel() {
        view?.findViewById<TextView>(R.id.tv_file_count)?.let {
            // The format string gets the current count and the 50 limit, e.g. 3 chosen files fills
            // in 3 and 50.
            it.text = getString(R.string.claim_file_count_info, fileCount, 50)
        }
    }

    /**
     * The id and name are stored before the dialog opens, because the camera, picker and
     * permission callbacks all complete later and read them from the fields.
     */
    override fun log(docTypeId: String, docTypeName: String) {
        this.docTypeId = docTypeId
        this.docTypeName = docTypeName

        val options = App.getContext().resources.getStringArray(R.array.choose_media_attachment)
        val builder = AlertDialog.Builder(activity).setCancelable(true)
            .setItems(options) { _, which ->
                if (which == 0) {
                    if (AppUtils.helper.hasCameraPermission()) {
                        launchCamera(docTypeId)
                    } else {
                        requestPermissions(
                            arrayOf(Manifest.permission.CAMERA),
                            cameraPermissionRequest
                        )
                    }
                } else if (which == 1) {
                    // With no attached activity this throws NullPointerException inside the click
                    // handler.
                    if (AppUtils.helper.hasStoragePermissions(activity ?: throw NullPointerException())) {
                        launchFilePicker(this, filePickRequest)
                    } else {
                        requestPermissions(
                            arrayOf(
                                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.READ_EXTERNAL_STORAGE
                            ), storagePermissionRequest
                        )
                    }
                }
            }
        builder.create()
        builder.show()

        // While the dialog is open the add button is shown again when under the limit and the type
        // list is closed, so dismissing the dialog leaves the screen in its normal state.
        val optionsFab = view?.findViewById<FloatingActionButton>((R.id.fab))

        if (fileCount < 50) {
            optionsFab?.show()
        } else {
            optionsFab?.hide()
        }
        view?.findViewById<ConstraintLayout>(R.id.cl_doc_type_list)?.let {
            it.visibility = View.GONE
        }
    }

    /**
     * Asks the presenter for a new document file for the chosen type and claim code and has the
     * camera write the full image there through a FileProvider URI; the result returns to
     * onActivityResult under cameraRequest.
     */
    private fun launchCamera(docTypeId: String) {
        val bundle = Bundle()
        bundle.putString("claim_file", "camera")
        App.getAnalytics().logEvent("claim_file", bundle)
        photoFile = docTypes?.buildDocFile(docTypeId, claimCode)
        AppLogger.logValues(this, "File path ${photoFile?.path}")
        val takePictureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        // Assigning flags replaces any earlier flags with only the read grant.
        takePictureIntent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
        try {
            // A missing activity or a null photoFile throws NullPointerException, which falls to
            // the generic catch and is only logged; no camera starts.
            activity?.let { activity ->
                photoFile?.let { photoFile ->
                    val photoURI = FileProvider.getUriForFile(
                        activity,
                        "ua.gov.lanrodex.fileprovider",
                        photoFile
                    )
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI)
                    startActivityForResult(takePictureIntent, cameraRequest)
                } ?: throw (NullPointerException())
            } ?: throw (NullPointerException())
        } catch (e: ActivityNotFoundException) {
            // display error state to the user
            AppLogger.log(this, "start activity camera activity not found exception")
            // ActivityNotFoundException means no app handles image capture, so the user is told,
            // unlike the generic case below, which is only logged.
            val error = getString(R.string.camera_app_not_found)
            showMessage(error)
            AppUtils.helper.logException(e)
            e.printStackTrace()
        } catch (e: Exception) {
            AppUtils.helper.logException(e)
        }
    }

    /**
     * Wires the type-list panel, where the add button opens it and hides itself and the hide
     * button closes it, restoring the add button only below 50 files; it then loads the references
     * for this claim kind.
     */
    override fun initFirstStep() {
        view?.findViewById<ConstraintLayout>(R.id.cl_doc_type_list)?.let {
            it.visibility = View.GONE
        }
        view?.findViewById<FloatingActionButton>(R.id.fab)?.let {
            it.setOnClickListener {

                view?.findViewById<FloatingActionButton>(R.id.fab)?.let {
                    it.hide()
                }
                view?.findViewById<ConstraintLayout>(R.id.cl_doc_type_list)?.let {
                    it.visibility = View.VISIBLE
                }
            }
        }

        view?.findViewById<Button>(R.id.btn_hide_doc_type_list)?.let {
            it.setOnClickListener {
                if (fileCount < 50) {
                    view?.findViewById<FloatingActionButton>(R.id.fab)?.let {
                        it.show()
                    }

                } else {
                    view?.findViewById<FloatingActionButton>(R.id.fab)?.let {
                        it.hide()
                    }
                }

                view?.findViewById<ConstraintLayout>(R.id.cl_doc_type_list)?.let {
                    it.visibility = View.GONE
                }
            }
        }

        val xppwanted = claim.xppwanted
        // The reference set depends on the claim kind, and the "-VPP" variant is used when
        // xppwanted is "P" or "E". A new claim's kind is claimNumber (its code may be an X-code);
        // an appeal's is its visit type code. Any other kind loads with an empty key.
        val claimKind =
            if (hasChanges || claimCode == "INVITE" || claimCode == "RECALC" || claimCode == "OTHERS") claimCode
            else claimNumber
        // For example, hasChanges false with claimCode "INVITE" gives kind "INVITE" whatever
        // claimNumber is; a new claim with claimNumber "RECALC" and xppwanted "E" loads
        // "VD_RECALC-VPP"; an appeal with visit code "OTHERS" and xppwanted null loads
        // "VD_OTHERS".
        val referenceKey =
            if (claimKind == "INVITE") {
                if (xppwanted == "P" || xppwanted == "E") "VD_INVITE-VPP"
                else "VD_INVITE"
            } else if (claimKind == "RECALC") {
                if (xppwanted == "P" || xppwanted == "E") "VD_RECALC-VPP"
                else "VD_RECALC"
            } else if (claimKind == "OTHERS") {
                if (xppwanted == "P" || xppwanted == "E") "VD_OTHERS-VPP"
                else "VD_OTHERS"
            } else
                ""
        docTypes?.loadReferences(referenceKey)
    }

    /**
     * Runs on the IO dispatcher from processFiles, compressing each non-null file in order and
     * returning the files that succeeded.
     */
    private fun doInBackground(sourceFiles: ArrayList<File?>): ArrayList<File?> {
        val listFile = ArrayList<File?>()
        for (sourceFile in sourceFiles) {
            if (sourceFile != null) {
                // Files that fail to compress are skipped; resizeFile has already posted the
                // message and the entry removal to the main thread, so the returned list can be
                // shorter than the input.
                val outcome = resizeFile(sourceFile)
                // The returned File is built from sourcePath, the input path, not from resultPath.
                outcome?.sourcePath?.let {
                    listFile.add(File(it))
                }
            }
        }
        return listFile

    }

    /**
     * Logs a storage event, then starts multi-selection of image files only (jpeg, jpg, png, bmp),
     * sorted by name, with the result sent to the given fragment's onActivityResult; every caller
     * here passes this fragment and filePickRequest.
     */
    fun launchFilePicker(fragment: Fragment, requestCode: Int) {
        val bundle = Bundle()
        bundle.putString("claim_file", "storage")
        App.getAnalytics().logEvent("claim_file", bundle)

        val intent = Intent(activity, ExFilePickerActivity::class.java)
        intent.putExtra("CAN_CHOOSE_ONLY_ONE_ITEM", false)
        intent.putExtra("IS_NEW_FOLDER_BUTTON_DISABLED", true)
        intent.putExtra("IS_SORT_BUTTON_DISABLED", false)
        intent.putExtra("IS_QUIT_BUTTON_ENABLED", true)
        intent.putExtra("SHOW_ONLY_EXTENSIONS", arrayOf("jpeg", "jpg", "png", "bmp"))
        intent.putExtra("CHOICE_TYPE", FILES)
        intent.putExtra("SORTING_TYPE", NAME_ASC)
        intent.putExtra("USE_FIRST_ITEM_AS_UP_ENABLED", true)
        fragment.startActivityForResult(intent, requestCode)
    }

    /**
     * Zero until initSecondStep creates the adapter; every 50-file check in this class reads it.
     */
    private val fileCount: Int
        get() = chosenFileAdapter?.items?.size ?: 0

    /**
     * The adapter is built over files, the list onStart loads, so the chosen list starts with the
     * stored or appeal files.
     */
    override fun initSecondStep() {
        chosenFileAdapter = ClaimFileAdapter(this, files)
        view?.findViewById<RecyclerView>(R.id.rv_chosen_file)?.let {
            it.adapter = chosenFileAdapter
        }
        refreshDocTypes()
    }

    /**
     * A fresh presenter is taken from the provider on every start and bound to this fragment
     * before any references load.
     */
    override fun onStart() {
        docTypes = App.dagger.validatorProvider.get()
        docTypes?.view = this

        // The key is removed once read, so a later onStart skips this block and keeps the files
        // stored since, instead of reseeding from the appeal.
        if (arguments?.containsKey("appealKey") == true) {
            clearSelectedFiles()
            val mainToolBar = ((activity) as MainActivity).findViewById<Toolbar>(R.id.toolbar)
            mainToolBar.title = getString(R.string.edit_appeal_add_files_title)
            val item = arguments?.getSerializable("appealKey") as AppealItem
            arguments?.remove("appealKey")
            // hasChanges true marks the appeal path: the claim kind comes from claimCode, a new
            // file is required and Continue goes to claim_step_send.
            hasChanges = true
            claimCode = item.data?.vSTVISITTPCODE
            val xppwanted = item.data?.rSTADDREQ
            claimNumber = item.id?.toString()
            val content = item.data?.vSTCONTENT
            if (content != null && content.isNotEmpty()) {
                // Messages over 100 characters get an expandable view and shorter ones are set
                // directly; a null or empty message hides the view.
                if (content.length > 100)
                    AppUtils.helper.setExpandableText(
                        activity,
                        view?.findViewById<TextView>(R.id.tv_appeal_message),
                        content
                    )
                else
                    view?.findViewById<TextView>(R.id.tv_appeal_message)?.text = content
                view?.findViewById<TextView>(R.id.tv_appeal_message)?.visibility = View.VISIBLE
            } else
                view?.findViewById<TextView>(R.id.tv_appeal_message)?.visibility = View.GONE
            files.clear()
            item.data?.files?.forEach {
                files.add(ClaimFile(it))
            }
            files.sortWith(FileTypeComparator())

            val claimNumberInternal = item.id.toString()
            step = item.id
            // For example, id 42 and visit code "RECALC" give claimNumber "42" and storageKey
            // "4242RECALC".
            storageKey = claimNumberInternal + claimNumber + claimCode
            // The appeal's card choice picks the "-VPP" document list; it is saved under the new
            // key so that the claim reloaded below keeps it.
            SharedPrefUtils.getInstance().putString(storageKey ?: "", Gson().toJson(Claim(xppwanted = xppwanted)))
            // The appeal's files are saved under the new key too, so the list read below is them.
            SharedPrefUtils.getValue().putString("FILES_SP_KEY" + storageKey, Gson().toJson(files))

            ((activity) as MainActivity).onEmptyUpdate()

        }

        // An absent entry yields "", for which Gson returns null, so files keeps its current
        // contents; otherwise the stored list replaces files before super.onStart() runs.
        val fileList = SharedPrefUtils.getValue().getString("FILES_SP_KEY" + storageKey, "")
        val fileListType = object : TypeToken<List<ClaimFile>>() {}.type
        Gson().fromJson<List<ClaimFile>>(fileList, fileListType)?.let {
            files = ArrayList(it)
        }

        super.onStart()
        updateFileCountLabel()

        // Continue saves files first and then validates and navigates, so the next step reads the
        // list as it stands.
        view?.findViewById<View>(R.id.footer_buttons)?.let {
            it.findViewById<Button>(R.id.btn_continue)?.setOnClickListener {
                prepareData()
                onContinueClicked()
            }
        }
    }

    /**
     * Writes the current files as JSON under the same key onStart reads.
     */
    override fun prepareData() {
        SharedPrefUtils.getValue().putString("FILES_SP_KEY" + storageKey, Gson().toJson(files))
    }

    /**
     * Appeal edits go to the send step and new claims to the PDF step; any error keeps the user
     * here with a message.
     */
    fun onContinueClicked() {
        validateRequiredFiles()
        if (!hasErrors) {
            val navController = Navigation.findNavController(activity as MainActivity, R.id.nav_pfu_fragment)
            if (hasChanges) {
                navController.navigate(R.id.claim_step_send, null)
            } else {
                navController.navigate(R.id.claim_step_pdf, null)
            }
        } else {
            val message = getString(R.string.not_all_required_files_attached)
            showMessage(message)
        }
    }

    /**
     * Reports through the hasErrors field rather than a return value, so callers read the field
     * afterwards.
     */
    fun validateRequiredFiles() {
        hasErrors = false
        // A null presenter or an empty reference map is an error, so Continue stays blocked until
        // references exist.
        if (docTypes == null || docTypes?.references?.isEmpty() == true) {
            hasErrors = true
            return
        }
        // Required types are matched by reference id against each file's fileType, which
        // addChosenFile sets to docTypeId.
        val requiredReferences =
            docTypes?.references?.values?.filter { it.isRequiredFile() }
                ?.map { it.id }
                ?: listOf()
        val addedFilesTypes = chosenFileAdapter?.items?.map { it.fileType }

        if (hasChanges) {
            // Appeal edit: an error unless at least one new file is added to the appeal's own files
            if (chosenFileAdapter?.items?.any { !it.isAppealFile } != true) hasErrors = true
        }

        // For example, required ids A and B with chosen file types A and A set hasErrors, since B
        // is missing.
        requiredReferences.forEach {
            if (!(addedFilesTypes?.contains(it))!!) {
                hasErrors = true
            }
        }
    }

    /**
     * Wraps a file as a ClaimFile tagged with the type stored by the latest log() call, adds it to
     * the adapter, refreshes the marks and label, and saves files at once so the addition survives
     * a restart.
     */
    fun addChosenFile(file: File?) {
        val clf = ClaimFile()
        clf.fileTypeUi = docTypeName
        clf.fileName = file?.name
        clf.fileNameUi = file?.name
        clf.path = file?.path
        clf.fileType = docTypeId
        chosenFileAdapter?.addFile(clf)
        refreshDocTypes()
        updateFileCountLabel()

        SharedPrefUtils.getInstance().putString("FILES_SP_KEY" + storageKey, Gson().toJson(files))
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // resultCode is not checked for picks; a null or empty picker result is only logged.
        if (requestCode == filePickRequest) {
            val getChooseFileResult = ExFilePickerResult.getFromIntent(data)
            if (getChooseFileResult != null && getChooseFileResult.count > 0) {
                val bundle = Bundle()
                bundle.putString("claim_file_chosen_file_count", getChooseFileResult.count.toString())
                App.getAnalytics().logEvent("claim_file_chosen_file_count", bundle)
                launch {
                    hideProgress()
                    val list = ArrayList<File?>()
                    // Each picked file is copied into a fresh document file before resizing, so
                    // compression works on the copy and the user's original stays untouched.
                    // No more than 50 files in all: picks beyond the limit are dropped with a
                    // warning.
                    val room = maxOf(50 - fileCount, 0)
                    // For example, 47 chosen files and 5 picked give room 3, so the warning shows
                    // and only the first 3 names are copied; at 50 or more room is 0 and nothing
                    // is copied.
                    if (getChooseFileResult.names.size > room) {
                        showMessage(getString(R.string.too_much_claim_files_added))
                    }
                    withContext(Dispatchers.IO) {
                        for (sfileUri in getChooseFileResult.names.take(room)) {
                            // The picker returns names relative to its path, so the source is the
                            // path plus the name.
                            val sourceFile = File(getChooseFileResult.path.toString() + sfileUri)
                            val targetFile = docTypes?.buildDocFile(docTypeId, claimCode)
                            try {
                                copyStream(sourceFile, targetFile)
                            } catch (e: Exception) {
                                AppUtils.helper.logException(e)
                                // A failed copy skips that file, so it never reaches compression
                                // or the list.
                                continue
                            }
                            list.add(targetFile)
                        }
                    }
                    // Runs back on the main thread after all copies have finished.
                    processFiles(list)
                }

            } else {
                AppLogger.logValues(this, "File not chosen")
            }
        } else if (requestCode == cameraRequest && resultCode == Activity.RESULT_OK) {
            // Only RESULT_OK reaches here; a cancelled capture adds nothing.
            launch {
                hideProgress()
                processFiles(arrayListOf(photoFile))
            }
        }
    }

    /**
     * Despite being suspend, it starts a GlobalScope coroutine on the main thread and returns at
     * once, so callers do not wait for compression; the resized files are added one by one on the
     * main thread afterwards.
     */
    suspend fun processFiles(list: ArrayList<File?>) {
        GlobalScope.launch(Dispatchers.Main) {
            val resizedFiles = withContext(Dispatchers.IO) {
                doInBackground(list)
            }
            resizedFiles.forEach { addChosenFile(it) }
        }
    }

    /**
     * A null target or a directory copies nothing and raises nothing, and a missing source throws
     * FileNotFoundException from inputStream(); the caller still lists a null target, which
     * doInBackground then skips.
     */
    @Throws(FileNotFoundException::class)
    fun copyStream(sourceFile: File, targetFile: File?) {
        targetFile?.let {
            if (!it.isDirectory) {
                sourceFile.inputStream().use { input ->
                    it.outputStream().use { output ->
                        input.copyTo(output)
                    }
                }
            }
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<String>,
        grantResults: IntArray
    ) {
        // A granted camera request resumes the capture for the docTypeId stored by log(); an empty
        // grant array, as on cancellation, counts as denied.
        if (requestCode == cameraPermissionRequest) {
            // If request is cancelled, the result arrays are empty.
            if (grantResults.isNotEmpty()
                && grantResults.all { result -> result == PackageManager.PERMISSION_GRANTED }
            ) {
                val bundle = Bundle()
                bundle.putBoolean("camera_permission", true)
                App.requireAnalytics().logEvent("camera_permission", bundle)
                // permission was granted
                launchCamera(docTypeId)
                AppLogger.logValues(this, "camera permission is granted ${true}")
            } else {
                val bundle = Bundle()
                bundle.putBoolean("camera_permission", false)
                App.requireAnalytics().logEvent("camera_permission", bundle)
                // permission denied
                AppLogger.d(this, "camera permission denied")
                val message =
                    getString(R.string.explain_camera_permission)
                showMessage(message, true)
            }
        } else if (requestCode == storagePermissionRequest) {
            // If request is cancelled, the result arrays are empty.
            if (grantResults.isNotEmpty()
                && grantResults.all { result -> result == PackageManager.PERMISSION_GRANTED }
            ) {
                val bundle = Bundle()
                bundle.putBoolean("storage_permission", true)
                App.getAnalytics().logEvent("storage_permission", bundle)
                launchFilePicker(this, filePickRequest)
                // The granted flag is written only on this path.
                SharedPrefUtils.getValue().putBoolean("DATA_STORAGE_PERMISSION_GRANTED", true)
                AppLogger.logValues(this, "storage permission is granted ${true}")
            } else {
                val bundle = Bundle()
                bundle.putBoolean("storage_permission", false)
                App.getAnalytics().logEvent("storage_permission", bundle)
                // permission denied
                AppLogger.d(this, "storage permission denied")
                SharedPrefUtils.getValue().getBoolean("DATA_STORAGE_PERMISSION_GRANTED", false)
                val message =
                    getString(R.string.explain_storage_permission_choose_file)
                showMessage(message, true)
            }
        } else {
            // Any other request code is only reported to analytics and the log.
            val bundle = Bundle()
            bundle.putString("permission_request_code", requestCode.toString())
            App.getAnalytics().logEvent("permission_request_code", bundle)
            AppLogger.logMessage(this, "strange onRequestPermissionsResult requestcode $requestCode")
        }
    }

    /**
     * Runs ImageCompression.compress on the file's absolute path with fixed limits; an exception
     * counts as failure. Returns the outcome on success, or null on failure or null input.
     */
    fun resizeFile(file: File?): ImageCompression.CompressOutcome? {
        file?.let {
            val startDate = System.currentTimeMillis()
            AppLogger.logValues(this, "Source File. Size ${file.length()}. Path ${file.path}")
            val sourceFile = file.absolutePath
            val result = ImageCompression.CompressOutcome()
            val targetFile: String? = try {
                ImageCompression.compress(sourceFile, 7200, 10800, 1024)
            } catch (e: Exception) {
                AppLogger.logException(e)
                AppUtils.helper.logException(e)
                null
            }
            result.sourcePath = sourceFile
            result.resultPath = targetFile
            // Only a null compression result sets status 1, but any non-zero status is treated as
            // failure below.
            if (targetFile == null) result.status = 1
            // Both size logs read the source file, so this one shows its length after compression
            // ran.
            AppLogger.logValues(
                this,
                "Target File. Size ${file.length()}. Compress result ${result.status}"
            )
            val endDate = System.currentTimeMillis()
            AppLogger.logValues(this, "Resize end in ${endDate - startDate} ")
            if (result.status != 0) {
                val message = App.getContext().getString(R.string.can_t_add_this_file)
                // The message and removal are posted to the main thread, since this method runs on
                // the IO dispatcher; they run after this method has returned null.
                launch {
                    showMessage(message)
                    chosenFileAdapter?.removeFileByPath(result.sourcePath ?: "")
                    updateFileCountLabel()
                }
                AppUtils.helper.logException(
                    Exception(
                        "can't resize file ${it.absolutePath}. File size ${it.length()}"
                    )
                )
                return null
            }
            return result
        } ?: run {
            AppLogger.log(this, "Resize not started. File is null")
            return null
        }
    }

    /**
     * Deletes the local file at claimFile.path once it is reported loaded; a null path makes
     * File() throw, which is caught and logged, and a failed delete is silent.
     */
    override fun onClaimFileLoaded(claimFile: ClaimFile) {
        try {
            val aFile = File(claimFile.path)
            val name = aFile.name
            val path = aFile.absolutePath
            val deleted: Boolean = aFile.delete()
            if (deleted) AppLogger.logValues(this, "file deleted $name. $path")
        } catch (e: Exception) {
            AppUtils.helper.logException(e)
            AppLogger.log(this, "can't delete file")
        }
    }

    /**
     * Rebuilds the type list so the marks and the add button match the files that remain.
     */
    override fun onClaimFileError() {
        refreshDocTypes()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment system adds the returned view itself.
        return inflater.inflate(R.layout.claim_fifth_documents, container, false)
    }

    /**
     * Gives the type list a new vertical LinearLayoutManager, then rebuilds its adapter and marks.
     */
    override fun release() {
        view?.findViewById<RecyclerView>(R.id.rv_doc_types)?.let {
            it.layoutManager = LinearLayoutManager(activity)
        }
        refreshDocTypes()
    }
}
