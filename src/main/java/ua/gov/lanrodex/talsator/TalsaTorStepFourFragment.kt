/*
 * Lets the user attach image files to a claim, one document type at a time, by camera or by file
 * picker, then resizes them, lists them and saves the list as JSON in shared preferences. A chosen
 * type arrives through log, which stores docTypeId and docTypeName and offers camera or storage,
 * asking for permissions first when needed. Results reach onActivityResult, which copies picked
 * files into slots from the reference store, and saveFileList resizes each one off the main thread
 * before addFileEntry shows and saves it. The reference store, set in onResume, holds
 * cachedReferences, which onBindListeners fills from one of two groups. The document type list and
 * the check before continuing both read cachedReferences.
 */
package ua.gov.lanrodex.talsator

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
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import androidx.navigation.Navigation
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.floatingactionbutton.FloatingActionButton

import ru.bartwell.exfilepicker.ExFilePicker
import ru.bartwell.exfilepicker.data.ExFilePickerResult
import ru.bartwell.exfilepicker.ui.activity.ExFilePickerActivity

import common.ui.extensions.CollectionUtils

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import java.io.File
import java.io.FileNotFoundException

import app.talsator.claim.TalsaTorReferenceStore
import app.talsator.claim.ClaimFormFragment
import app.claim.core.state.AppUtils
import app.claim.state.ClaimFileActions
import app.claim.state.Logger2
import app.claim.state.SharedPrefUtils
import app.claim.ui.ClaimFileAdapter
import app.claim.ui.ClaimFileListType
import app.claim.ui.DocTypeAdapter
import app.claim.ui.ImageCompression
import app.logging.AppLogger

import com.google.gson.Gson

import ua.gov.lanrodex.App
import ua.gov.lanrodex.MainActivity
import ua.gov.lanrodex.R
import ua.gov.lanrodex.models.claim.ClaimFile
import ua.gov.lanrodex.models.claim.Reference

/**
 * Acts as its own CoroutineScope on the main dispatcher, so the launch calls below start on the
 * main thread and switch to IO only inside withContext or GlobalScope.
 */
class TalsaTorStepFourFragment : ClaimFormFragment(), CoroutineScope, Logger2,
    ClaimFileActions {
    /**
     * These request codes tell permission and activity results apart, so each must differ from the
     * others.
     */
    private val storagePermissionRequestCode = 299
    private val cameraPermissionRequestCode = 300
    private val pickFileRequestCode = 101
    private val captureImageRequestCode = 102

    /**
     * Hold the most recently chosen type; addFileEntry reads them when a resize finishes, not when
     * the pick or capture started.
     */
    var docTypeId: String = ""
    var docTypeName: String = ""
    /**
     * Target of the camera capture, set in startCameraCapture and read back in onActivityResult
     * once the camera returns.
     */
    var photoFile: File? = null
    var fileAdapter: ClaimFileAdapter? = null
    /**
     * Assigned in onResume; while null, getAvailableFile calls give null and no doc types are
     * listed.
     */
    var documentRepository: TalsaTorReferenceStore? = null

    /**
     * Asks the store for a file slot for the type, then passes it as a FileProvider content URI in
     * EXTRA_OUTPUT so the camera app writes the full image there and reports back with
     * captureImageRequestCode.
     */
    private fun startCameraCapture(docTypeId: String) {
        val params = Bundle()
        params.putString("claim_file", "camera")
        App.requireAnalytics().logEvent("claim_file", params)

        // If the store is missing or returns null, photoFile!! below throws, and the generic catch
        // only logs it, so no camera opens.
        photoFile = documentRepository?.getAvailableFile(docTypeId)

        AppLogger.logValues(this, "File path ${photoFile?.path}")
        try {
            val takePictureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            // Lets the camera app read the content URI it is given.
            takePictureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)

            takePictureIntent.putExtra(
                MediaStore.EXTRA_OUTPUT,
                FileProvider.getUriForFile(
                    activity!!,
                    "ua.gov.lanrodex.fileprovider",
                    photoFile!!
                )
            )

            startActivityForResult(takePictureIntent, captureImageRequestCode)
        } catch (e: ActivityNotFoundException) {
            AppLogger.logValues(this, "start activity camera activity not found exception")
            showToastMessage(this, getString(R.string.camera_app_not_found))
            AppUtils.helper.logException(e)
            e.printStackTrace()
        } catch (e: Exception) {
            AppUtils.helper.logException(e)
        }
    }

    /*
    Show dialog with 2 options: camera and storage
     */
    override fun log(docTypeId: String, docTypeName: String) {
        // Stored so the permission callback and the later result handlers know which type the new
        // files belong to.
        this.docTypeId = docTypeId
        this.docTypeName = docTypeName
        // The dialog index selects the branch, so item 0 of this array must be the camera choice
        // and item 1 the storage choice.
        val mediaChooseItems = App.getContext().resources.getStringArray(R.array.choose_media_attachment)

        val az = AlertDialog.Builder(activity).setCancelable(true)

        az.setItems(mediaChooseItems) { _, which ->
            when (which) {
                0 -> {
                    if (AppUtils.helper.hasCameraPermission()) {
                        startCameraCapture(docTypeId)
                    } else {
                        // The answer arrives in onRequestPermissionsResult, which starts the
                        // camera for the stored docTypeId if access is granted.
                        requestPermissions(arrayOf(Manifest.permission.CAMERA), cameraPermissionRequestCode)
                    }
                }
                1 -> {
                    if (AppUtils.helper.hasStoragePermissions(activity!!)) {
                        launchFilePicker(this, pickFileRequestCode)
                    } else {
                        // Both permissions are asked for together, and the callback treats the
                        // request as granted only if every result is granted.
                        requestPermissions(
                            arrayOf(
                                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.READ_EXTERNAL_STORAGE
                            ), storagePermissionRequestCode
                        )
                    }
                }
            }
        }

        az.create()
        az.show()
        // While the dialog is up, the fab comes back when fewer than 50 files are listed and the
        // doc type list is closed.
        view?.findViewById<FloatingActionButton>(R.id.fab)?.let {
            if (getFileCount() < 50) it.show() else it.hide() }
        view?.findViewById<ConstraintLayout>(R.id.cl_doc_type_list)?.visibility = View.GONE
    }

    /*
    Start activity to pick image files
     */
    fun launchFilePicker(fragment: Fragment, startForResult: Int) {
        val params = Bundle()
        params.putString("claim_file", "storage")
        App.requireAnalytics().logEvent("claim_file", params)

        // Configures the picker for several files at once, image extensions only, sorted by name
        // ascending; onActivityResult reads the choice through ExFilePickerResult.
        val intent = Intent(activity, ExFilePickerActivity::class.java)
        intent.putExtra(
            "CAN_CHOOSE_ONLY_ONE_ITEM",
            false
        )
        intent.putExtra(
            "IS_NEW_FOLDER_BUTTON_DISABLED",
            true
        )
        intent.putExtra(
            "IS_SORT_BUTTON_DISABLED",
            false
        )
        intent.putExtra(
            "IS_QUIT_BUTTON_ENABLED",
            true
        )
        val show: Array<String?> = arrayOf("jpeg", "jpg", "png", "bmp")

        intent.putExtra(
            "SHOW_ONLY_EXTENSIONS",
            show
        )
        intent.putExtra(
            "CHOICE_TYPE",
            ExFilePicker.ChoiceType.FILES
        )

        intent.putExtra(
            "SORTING_TYPE",
            ExFilePicker.SortingType.NAME_ASC
        )

        intent.putExtra(
            "USE_FIRST_ITEM_AS_UP_ENABLED",
            true
        )

        // Started from the given fragment, so the result goes to that fragment's onActivityResult
        // with startForResult as its code.
        fragment.startActivityForResult(intent, startForResult)
    }

    /*
    Receive picked images or a camera photo
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only requestCode is tested on this branch; a null or empty result just logs.
        if (requestCode == pickFileRequestCode) {
            val result: ExFilePickerResult? = ExFilePickerResult.getFromIntent(data)

            if (result != null && result.count > 0) {
                val params = Bundle()
                params.putString("claim_file_chosen_file_count", result.count.toString())
                App.requireAnalytics().logEvent("claim_file_chosen_file_count", params)

                // Runs on the main dispatcher; each copy switches to IO and finishes before the
                // next name is handled.
                launch {
                    showProgress()

                    val fileList = ArrayList<File?>()

                    result.names.forEach { sourceFilePath ->

                        val fileFrom =
                            File("${result.path}$sourceFilePath")
                        // Each picked file gets its own new slot from the store for the current
                        // type.
                        val targetFile = documentRepository?.getAvailableFile(docTypeId)

                        try {
                            // A failed copy skips only that name through return@forEach, so
                            // fileList keeps the files that were copied, plus a null whenever the
                            // store gave no slot.
                            withContext(Dispatchers.IO) { copyFile(fileFrom, targetFile) }
                        } catch (e: Exception) {
                            AppUtils.helper.logException(e)
                            return@forEach
                        }

                        fileList.add(targetFile)
                    }
                    // Returns right away; progress stays visible until saveFileList finishes.
                    saveFileList(fileList)
                }

            } else {
                AppLogger.logValues(this, "File not chosen")
            }
        } else if (requestCode == captureImageRequestCode && resultCode == Activity.RESULT_OK) {
            launch {
                showProgress()

                val fileList = arrayListOf(
                    photoFile
                )
                saveFileList(fileList)
            }
        }
    }


    /**
     * Does nothing for a null target; otherwise overwrites the target with the source bytes,
     * closing both streams through use even when the copy throws.
     */
    @Throws(FileNotFoundException::class)
    fun copyFile(sourceFile: File, targetFile: File?) {
        if (targetFile != null) {
            sourceFile.inputStream().use { input ->
                targetFile.outputStream().use { output ->
                    input.copyTo(output)
                }
            }
        }
    }

    /**
     * Must run on the main thread because it touches the adapter and views, which is why
     * saveFileList switches to Dispatchers.Main before calling it.
     */
    fun addFileEntry(file: File?) {

            val claimFile = ClaimFile()

            claimFile.fileTypeUi = docTypeName
            claimFile.fileName = file?.name
            claimFile.fileNameUi = file?.name

            claimFile.path = file?.path
            claimFile.fileType = docTypeId

            // show file on screen
            fileAdapter?.addFile(claimFile)
            // Rebuilds the doc type list so the type of the new file shows as having a file, and
            // updates the fab for the 50 file cap.
            onClaimFileError()

            updateFileCountInfo()

            // persist files
            val fileList = fileAdapter?.items
            // Saves the whole adapter list under the same key onCreateView reads, so the screen
            // restores it next time.
            SharedPrefUtils.getInstance()
                .putString("FILES_SP_KEY" + "talsaTorModelFileListKey", Gson().toJson(fileList))
    }

    /**
     * Deletes the file on disk, and only when that succeeds saves the list without this entry; a
     * failed delete leaves the saved list unchanged.
     */
    override fun onClaimFileLoaded(claimFile: ClaimFile) {
        try {

            val currentFile = File(claimFile.path)
            val currentFileName = currentFile.name
            val currentFilePath = currentFile.absolutePath

            val success = currentFile.delete()
            if (success) {
                AppLogger.logValues(this, "file deleted $currentFileName. $currentFilePath")

                // persist files
                val fileList = fileAdapter?.items?.filter { it !== claimFile }
                SharedPrefUtils.getInstance()
                    .putString("FILES_SP_KEY" + "talsaTorModelFileListKey", Gson().toJson(fileList))
            }

        } catch (e: Exception) {
            AppUtils.helper.logException(e)
            AppLogger.logValues(this, "can't delete file")
        }
    }

    suspend fun saveFileList(fileList: ArrayList<File?>) {
        // This returns right after launching. The files are resized off the main thread and added
        // later on the main thread, in GlobalScope rather than this fragment's scope.
        GlobalScope.launch(Dispatchers.IO) {
            // resize every file and show the ones that could be processed
            fileList.forEach { file ->
                if (resizeImage(file) != null) {
                    // Only files whose resize gave a result are listed, in the order given; an
                    // empty list only ends the progress state.
                    withContext(Dispatchers.Main) { addFileEntry(file) }
                }
            }
            // Ends the progress state the caller started with showProgress.
            withContext(Dispatchers.Main) { hideProgress() }
        }
    }

    /*
    Receive camera and storage permission result
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        // An empty results array counts as denied, and so does any single denied entry in a
        // non-empty one.
        if (requestCode == cameraPermissionRequestCode) {
            var granted = false
            if (grantResults.isNotEmpty()) {
                granted = (grantResults.all { it == PackageManager.PERMISSION_GRANTED })
            }
            val params = Bundle()
            params.putBoolean("camera_permission", granted)
            App.requireAnalytics().logEvent("camera_permission", params)
            if (granted) {
                // Uses the docTypeId stored when the user chose the camera in the dialog.
                startCameraCapture(docTypeId)
                AppLogger.logValues(this, "camera permission is granted $granted")
            } else {
                AppLogger.logValues(this, "camera permission denied")
                showMessage(
                    getString(R.string.explain_camera_permission),
                    true
                )
            }
        } else {
            if (requestCode == storagePermissionRequestCode) {
                var granted = false
                if (grantResults.isNotEmpty()) {
                    granted = (grantResults.all { it == PackageManager.PERMISSION_GRANTED })
                }
                val params = Bundle()
                params.putBoolean("storage_permission", granted)
                App.getAnalytics().logEvent("storage_permission", params)
                if (granted) {
                    launchFilePicker(this, pickFileRequestCode)
                    // The saved flag records the latest answer, true here and false in the denied
                    // branch.
                    SharedPrefUtils.getInstance().putBoolean("DATA_STORAGE_PERMISSION_GRANTED", granted)
                    AppLogger.logValues(this, "storage permission is granted $granted")
                } else {
                    AppLogger.logValues(this, "storage permission denied")
                    SharedPrefUtils.getInstance().putBoolean("DATA_STORAGE_PERMISSION_GRANTED", false)
                    showMessage(
                        getString(R.string.explain_storage_permission_choose_file),
                        true
                    )
                }
            } else {
                // Any other code is only logged and counted.
                val params = Bundle()
                params.putString("permission_request_code", requestCode.toString())
                App.getAnalytics().logEvent("permission_request_code", params)

                AppLogger.logValues(
                    this,
                    "strange onRequestPermissionsResult requestcode $requestCode"
                )
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        val view = inflater.inflate(
            R.layout.auto_pens_step_four_fragment,
            container, false
        )

        // view files
        val persistedFileList = SharedPrefUtils.getInstance()
            .getString("FILES_SP_KEY" + "talsaTorModelFileListKey", "")
        // Gson returns null for an empty string, so a first visit with nothing saved gives a null
        // list and starts with an empty one.
        val persistedList: List<ClaimFile>? = Gson().fromJson<List<ClaimFile>>(persistedFileList, ClaimFileListType().type)

        val fileList = if (persistedList == null) {
            ArrayList<ClaimFile>()
        } else {
            // Copied into an ArrayList so the adapter gets its own list to add to and remove from.
            ArrayList(persistedList)
        }

        // The adapter receives this fragment as its ClaimFileActions, so deleting or changing
        // files calls back into onClaimFileLoaded and onClaimFileError.
        fileAdapter = ClaimFileAdapter(this, fileList)

        view?.findViewById<RecyclerView>(R.id.rv_chosen_file)?.adapter = fileAdapter

        return view
    }


    /**
     * Each read builds a new SupervisorJob, so launches in this fragment share no parent job and
     * are not tied to the view lifecycle.
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main + SupervisorJob()

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Returns a CompressOutcome on success and null for a null file or a failed compression, and
     * callers add a file only when the result is non-null.
     */
    fun resizeImage(photoFile: File?): ImageCompression.CompressOutcome? {

        if (photoFile == null) {
            AppLogger.logValues(this, "Resize not started. File is null")
            return null
        }

        val start = System.currentTimeMillis()
        AppLogger.logValues(this, "Source File. Size ${photoFile.length()}. Path ${photoFile.path}")

        val outputPath = photoFile.absolutePath

        val compressOutcome = ImageCompression.CompressOutcome()
        // The three numbers are passed through as given; any exception from compress is logged and
        // treated like a null result.
        val compressedBimap = try {
            ImageCompression.compress(
                photoFile.absolutePath,
                7200, 10800,
                1024
            )
        } catch (e: Exception) {
            AppLogger.logValues(ImageCompression::class.java, e)
            AppUtils.helper.logException(e)
            null
        }

        compressOutcome.sourcePath = outputPath
        compressOutcome.resultPath = compressedBimap

        // Only a null compress result sets the status to 1; otherwise the status stays at whatever
        // a new CompressOutcome starts with.
        if (compressedBimap == null) {
            // code 0 means success
            compressOutcome.status = 1
        }

        // The size is read again from the same path as the source.
        AppLogger.logValues(this, "Target File. Size ${photoFile.length()}. Compress result ${compressOutcome.status}")
        AppLogger.logValues(this, "Resize end in ${System.currentTimeMillis() - start} ")

        // Any status other than 0 goes through resizeFailed, which always returns null.
        if (compressOutcome.status != 0) {
            return resizeFailed(
                photoFile,
                compressOutcome,
                App.getContext().getString(R.string.can_t_add_this_file)
            )
        }

        return compressOutcome
    }

    /**
     * Shows the toast and updates the list on the main thread, logs the failure as an exception
     * and returns null so the caller skips the file.
     */
    private fun resizeFailed(
        photoFile: File,
        compressOutcome: ImageCompression.CompressOutcome,
        message: String
    ): ImageCompression.CompressOutcome? {

        launch {
            showToastMessage(
                message = message,
                fragment = this@TalsaTorStepFourFragment
            )
            // Removal by source path covers an entry already listed under that path; a null
            // sourcePath becomes an empty string.
            fileAdapter?.removeFileByPath(compressOutcome.sourcePath ?: "")
            updateFileCountInfo()
        }

        val ex = Exception(
            "can't resize file ${photoFile.absolutePath}. File size ${photoFile.length()}"
        )
        AppUtils.helper.logException(ex)
        return null
    }

    /**
     * Rebuilds the doc type list, pairing each cached reference with whether any listed file has a
     * fileTypeUi equal to that reference's key.
     */
    override fun onClaimFileError() {
        view?.findViewById<FloatingActionButton>(R.id.fab)?.let {
            if (getFileCount() < 50) it.show() else it.hide() }

        val docTypes: ArrayList<Pair<Reference?, Boolean>> = arrayListOf()
        documentRepository?.let {
                for (docName in it.cachedReferences.keys) {
                    // Matching is on the display name key, while validateRequiredFiles matches
                    // fileType against reference ids.
                    val selected = fileAdapter?.items?.any { file ->
                        file.fileTypeUi == docName
                    }

                    val el = it.cachedReferences.getValue(docName)
                    docTypes.add(Pair(el, selected ?: false))
                }
        }

        view?.findViewById<RecyclerView>(R.id.rv_doc_types)?.let{
            it.adapter = DocTypeAdapter(this, docTypes, activity)
        }

        // Keeps the count text in step after files are added or removed.
        updateFileCountInfo()
    }

    /**
     * A refresh simply rebuilds the fab, the doc type list and the count.
     */
    override fun onRefresh() {
        onClaimFileError()
    }

    /**
     * The layout manager is set before onClaimFileError assigns the adapter to the doc types list.
     */
    override fun onViewReady() {
        view?.findViewById<RecyclerView>(R.id.rv_doc_types)?.layoutManager =
            LinearLayoutManager(activity)
        onClaimFileError()
    }

    override fun onResume() {
        // take the reference store from the app component and attach this screen to it
        documentRepository = App.dagger.schedulerProvider.get()
        documentRepository?.view = this
        updateFileCountInfo()
        super.onResume()
    }

    override fun onBindListeners() {
        view?.findViewById<View>(R.id.footer_buttons)?.let {
            // continueToNextStep calls onBeforeContinue a second time; here it is empty, so both
            // calls do nothing.
            it.findViewById<Button>(R.id.btn_continue)?.setOnClickListener {
                onBeforeContinue()
                continueToNextStep()
            }
        }
        // hide doc type list
        view?.findViewById<ConstraintLayout>(R.id.cl_doc_type_list)?.visibility = View.GONE
        // The fab and the doc type list take turns: opening the list hides the fab, and the hide
        // button closes the list and shows the fab again only below 50 files.
        view?.findViewById<FloatingActionButton>(R.id.fab)?.setOnClickListener {
            // hide fab
            view?.findViewById<FloatingActionButton>(R.id.fab)?.hide()
            view?.findViewById<ConstraintLayout>(R.id.cl_doc_type_list)?.visibility = View.VISIBLE
        }
        // btn hide doc type list
        view?.findViewById<Button>(R.id.btn_hide_doc_type_list)?.setOnClickListener {
            view?.findViewById<FloatingActionButton>(R.id.fab)?.let {
                if (getFileCount() < 50) {
                    it.show()
                } else {
                    it.hide()
                }
            }
            // hide doc type list
            view?.findViewById<ConstraintLayout>(R.id.cl_doc_type_list)?.visibility = View.GONE
        }

        // With no store yet, cachedReferences and the doc type list are left untouched.
        documentRepository?.let {

            // The rSTADDREQ value "E" or "P" picks the first group of references, and any other
            // value, null included, picks the second.
            if (getTalsaTorModel()?.rSTADDREQ == "E" || getTalsaTorModel()?.rSTADDREQ == "P") {
                it.cachedReferences.clear()

                // putAll runs in order, so when two maps share a key the later map's reference is
                // the one kept.
                it.cachedReferences.putAll(it.passportReferences)
                it.cachedReferences.putAll(it.employmentReferences)
                it.cachedReferences.putAll(it.addressReferences)
                it.cachedReferences.putAll(it.medicalReferences)
                it.cachedReferences.putAll(it.militaryReferences)
                it.cachedReferences.putAll(it.otherReferences)

                // Run after the map is filled so the required names come from the selected group.
                it.collectRequiredFileNames(it.cachedReferences)
            } else {
                it.cachedReferences.clear()

                it.cachedReferences.putAll(it.identityReferences)
                it.cachedReferences.putAll(it.taxReferences)
                it.cachedReferences.putAll(it.incomeReferences)
                it.cachedReferences.putAll(it.childReferences)
                it.cachedReferences.putAll(it.disabilityReferences)
                it.cachedReferences.putAll(it.pensionReferences)

                it.collectRequiredFileNames(it.cachedReferences)
            }
            onViewReady()
        }
    }

    override fun onBeforeContinue() {
    }

    /**
     * Goes to the PDF step only when every required file is present, and otherwise keeps the user
     * here with a toast.
     */
    fun continueToNextStep() {
        onBeforeContinue()

        validateRequiredFiles()
        if (!getHasErrors()) {
            // hide footer buttons
            view?.findViewById<View>(R.id.footer_buttons)?.let { CollectionUtils.hide(it) }

            // The cast expects the host activity to be MainActivity; any other host throws
            // ClassCastException.
            Navigation.findNavController(
                activity as MainActivity,
                R.id.nav_pfu_fragment
            )
                .navigate(R.id.auto_pens_step_pdf, null)
        } else {
            showToastMessage(
                message = getString(R.string.not_all_required_files_attached),
                fragment = this
            )
        }
    }


    /**
     * Resets the error flag, then sets it when the store is missing or empty, or when any required
     * reference id is absent from the listed files' fileType values.
     */
    fun validateRequiredFiles() {
        setHasErrors(false)
        val repository = documentRepository
        if (repository != null && repository.cachedReferences.isNotEmpty()) {
            val required = repository.cachedReferences.values.filter { it.isRequiredFile() }.map {it.id}
            val actual = fileAdapter?.items?.map { it.fileType }


            // For example, required ids a and b with files of type a only set an error for b.
            required.forEach { req ->
                if (!actual?.contains(req)!!) {
                    setHasErrors(true)
                }
            }
        } else {
            setHasErrors(true)
        }
    }

    /**
     * Shows the current count against the 50 file cap used for the fab.
     */
    fun updateFileCountInfo() {
        view?.findViewById<TextView>(R.id.tv_file_count)
            ?.text =
            getString(R.string.claim_file_count_info, getFileCount(), 50)
    }

    /**
     * Counts 0 while there is no adapter.
     */
    fun getFileCount() = fileAdapter?.items?.size ?: 0

    private fun showToastMessage(fragment: Fragment, message: String) {
        // Falls back to the application context when the fragment is not attached to an activity.
        Toast.makeText(fragment.activity ?: App.getAppContext(), message, Toast.LENGTH_SHORT).show()
    }
}
