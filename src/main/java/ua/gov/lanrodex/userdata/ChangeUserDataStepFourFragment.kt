/*
 * Lets the user attach document files, from the camera or from storage, to a change-user-data
 * form, and checks that every required document type has a file before moving on to the PDF step.
 * onCreateView rebuilds the attached-file list from JSON saved in SharedPrefUtils. onStart fetches
 * the presenter (claimDocStore) and registers this fragment as its view, and initListeners asks it
 * to load the document-type references. Picking a type goes through log(): the chosen source
 * leads, after any permission request, to onActivityResult. That copies the files, and
 * persistFiles compresses each one on the IO dispatcher and adds it on the main thread through
 * addFile, which saves the whole list again.
 */
package ua.gov.lanrodex.userdata

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.TextView
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import androidx.navigation.Navigation
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import ru.bartwell.exfilepicker.ExFilePicker
import ru.bartwell.exfilepicker.data.ExFilePickerResult
import ru.bartwell.exfilepicker.ui.activity.ExFilePickerActivity

import kotlin.coroutines.CoroutineContext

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
import java.lang.reflect.Type
import java.util.ArrayList
import java.util.LinkedHashMap

import app.main.ViewIds
import app.claim.ui.ClaimFileAdapter
import app.claim.ui.DocTypeAdapter
import app.claim.ui.ImageCompression
import app.claim.dictionary.ReferencePresenter
import app.claim.dictionary.BaseFormFragment
import app.claim.state.ClaimFileActions
import app.claim.core.state.AppUtils
import app.claim.state.Logger2
import app.claim.state.SharedPrefUtils
import app.logging.AppLogger

import common.ui.extensions.CollectionUtils

import ua.gov.lanrodex.App
import ua.gov.lanrodex.MainActivity
import ua.gov.lanrodex.models.claim.ClaimFile
import ua.gov.lanrodex.models.claim.Reference

class ChangeUserDataStepFourFragment
    : BaseFormFragment(), CoroutineScope, Logger2, ClaimFileActions {

    // Target of the camera capture, set by takePhoto and read back in onActivityResult under
    // takePhotoCode; stays null if createFile returns null.
    internal var cameraFile: File? = null
    // Replaced with a fresh provider instance on every onStart; its references map, keyed by type
    // name, drives both the type list and the required-file check.
    internal var claimDocStore: ReferencePresenter? = null

    // Request codes for permissions; onRequestPermissionsResult uses them to tell which dialog
    // answered.
    internal val storagePermissionCode = 299

    internal val cameraPermissionCode = 300
    // Activity result codes; onActivityResult uses them to tell the file picker and the camera
    // apart.
    internal val filePickerCode = 101
    internal val takePhotoCode = 102
    // Set by log() when a type is picked and stamped onto every file added later, so results carry
    // the values current at the time they are processed.
    internal var docTypeId = ""
    internal var docTypeName = ""

    // Sets validationFailed when there is no presenter, when the references map is empty, or when
    // any required reference's id is missing from the attached files' fileType values. Example:
    // required ids [A, B] with files of type A only gives true, because B is absent.
    fun validateRequiredFiles() {
        validationFailed = false
        val oc = claimDocStore

        if (oc == null || oc.references?.isEmpty() == true) {
            validationFailed = true
            return
        }

        val fta: LinkedHashMap<String, Reference?>? = claimDocStore?.references

        // filterNotNull drops references stored as null values before the required check.
        val requiredFileList: List<Reference> = fta?.values?.filterNotNull()?.filter { it.isRequiredFile() }!!
        val requiredFileIdList: List<String?> = requiredFileList.map { it.id }
        val fileAdapterFileTypes: List<String?>? = fileAdapter?.items?.map { it.fileType }
        requiredFileIdList.forEach {
            if (!fileAdapterFileTypes?.contains(it)!!) validationFailed = true
        }
    }

    // Zero while the adapter does not exist yet, so the 50-file limit checks treat that state as
    // empty.
    fun getFileCount(): Int {
        return fileAdapter?.items?.size ?: 0
    }

    // On success the footer is hidden before navigating, so its buttons are not left showing; on
    // failure only a toast is shown and the fragment stays put.
    fun onContinueClicked() {

        clearValidation()
        validateRequiredFiles()

        if (!validationFailed) {
            view?.findViewById<View>(ViewIds.footer_buttons)?.let { buttonsGroup ->
                CollectionUtils.hide(buttonsGroup)
            }

            Navigation.findNavController(activity as MainActivity, ua.gov.lanrodex.R.id.nav_pfu_fragment)
                    .navigate(ua.gov.lanrodex.R.id.menu_change_user_data_step_pdf, null)
        } else {
            showToast(getString(ua.gov.lanrodex.R.string.not_all_required_files_attached))
        }
    }

    fun updateFileCountText() {
        view?.findViewById<TextView>(ViewIds.tv_file_count)?.let {
            // Fills the format string with the current count and the cap of 50, the same limit
            // that hides the add button.
            it.text = getString(ua.gov.lanrodex.R.string.claim_file_count_info, getFileCount(), 50)
        }
    }

    // The getter builds a new Job on every read, so coroutines started with launch do not share
    // one parent job.
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main + Job()

    override fun initViews() {
        // The layout manager is set before refreshDocTypes assigns the adapter.
        view?.findViewById<RecyclerView>(ViewIds.rv_doc_types)?.also {
            val layoutManager = LinearLayoutManager(activity)
            it.layoutManager = layoutManager
        }

        refreshDocTypes()
    }

    override fun refreshDocTypes() {

        // The add button is offered only while fewer than 50 files are attached; at 50 or more it
        // is hidden.
        if (getFileCount() < 50) {
            view?.findViewById<FloatingActionButton>(ViewIds.fab)?.let {
                it.show()
            }
        } else {
            view?.findViewById<FloatingActionButton>(ViewIds.fab)?.let {
                it.hide()
            }
        }


        val list = arrayListOf<Pair<Reference?, Boolean>>()

        // One row per reference key. A row is marked chosen when any attached file's fileType
        // equals the reference's id (required types are keyed by a normalized name, so the key
        // itself is not compared). For example, types A and B with one file of type A give
        // [(refA, true), (refB, false)].
        claimDocStore?.references?.keys?.forEach { hint ->
            val chosen = if (fileAdapter?.items?.isNotEmpty() == true)
                fileAdapter?.items?.any { it.fileType == claimDocStore?.references?.get(hint)?.id } ?: false
            else false

            // getValue cannot miss here because the key comes from the same map's keys, though the
            // stored value may be null.
            list.add(Pair(claimDocStore?.references?.getValue(hint), chosen))
        }

        view?.findViewById<RecyclerView>(ViewIds.rv_doc_types)?.also {
            // A new adapter is built on every refresh, so the chosen flags always match the
            // current file list.
            it.adapter = DocTypeAdapter(this, list, null)
        }

        updateFileCountText()
    }

    // Wires the continue button, the add button that reveals the type list and the button that
    // hides it again, and only then asks the presenter for the references.
    override fun initListeners() {

        view?.findViewById<View>(ViewIds.footer_buttons)?.let { buttonsGroup ->

            buttonsGroup.findViewById<Button>(ua.gov.lanrodex.R.id.btn_continue)?.let {
                it.setOnClickListener {
                    clearValidation()
                    onContinueClicked()
                }
            }

        }

        // set default visibility
        // of fragment layout
        view?.findViewById<ConstraintLayout>(ViewIds.cl_doc_type_list)?.let {
            // The type list starts hidden; only the add button makes it visible.
            it.visibility = View.GONE
        }

        // Looked up as ImageButton here, which works because FloatingActionButton is a subclass of
        // ImageButton.
        view?.findViewById<ImageButton>(ViewIds.fab)?.setOnClickListener {

            view?.findViewById<FloatingActionButton>(ViewIds.fab)?.let {
                it.hide()
            }

            view?.findViewById<ConstraintLayout>(ViewIds.cl_doc_type_list)?.let {
                it.visibility = View.VISIBLE
            }

        }

        view?.findViewById<Button>(
                ViewIds.btn_hide_doc_type_list
        )?.also {
            it.setOnClickListener {
                // Hiding the list brings back the add button only while under the 50-file limit.
                if (getFileCount() < 50) {
                    view?.findViewById<FloatingActionButton>(ViewIds.fab)?.let {
                        it.show()
                    }
                } else {
                    view?.findViewById<FloatingActionButton>(ViewIds.fab)?.let {
                        it.hide()
                    }
                }

                view?.findViewById<ConstraintLayout>(ViewIds.cl_doc_type_list)?.let {
                    it.visibility = View.GONE
                }

            }
        }

        claimDocStore?.loadReferences()
    }

    // A failed file operation triggers a rebuild of the type list from the adapter's current
    // state.
    override fun onClaimFileError() {
        refreshDocTypes()
    }

    /**
     * Called by the presenter once the document types are loaded, so the type list shows them.
     */
    override fun release() {
        refreshDocTypes()
    }

    override fun onStart() {
        // A new presenter is taken and bound on each start, before super.onStart, so callbacks
        // reach this fragment instance.
        claimDocStore = App.dagger.throttleProvider.get()
        claimDocStore?.view = this
        updateFileCountText()
        super.onStart()
    }

    // Logs the source to analytics, creates the target file for the given type and hands the
    // camera a FileProvider content Uri as EXTRA_OUTPUT, so the picture is written into
    // cameraFile. A missing camera app shows a toast; any other exception is only logged.
    private fun takePhoto(claimDocType: String) {
        val params = Bundle()
        params.putString("claim_file", "camera")
        App.getAnalytics().logEvent("claim_file", params)

        // Create the File where the photo should go
        cameraFile = claimDocStore?.createFile(claimDocType)
        AppLogger.logValues(
                this@ChangeUserDataStepFourFragment,
                "File path " + cameraFile?.path)

        try {
            val takePictureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            takePictureIntent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION

            // The authority string has to match the FileProvider declared in the manifest, or
            // getUriForFile throws.
            val photoURI: Uri = FileProvider.getUriForFile(
                    activity!!,
                    "ua.gov.lanrodex.fileprovider",
                    cameraFile!!)
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI)
            startActivityForResult(takePictureIntent, takePhotoCode)

        } catch (ex: ActivityNotFoundException) {
            AppLogger.logValues(this, "start activity camera activity not found exception")
            showToast(getString(ua.gov.lanrodex.R.string.camera_app_not_found))
            AppUtils.logException(ex)
            ex.printStackTrace()
        } catch (ex: Exception) {
            AppUtils.logException(ex)
        }
    }

    // Holds the attached files; its items are what the count, the validation and the saved JSON
    // are all based on.
    var fileAdapter: ClaimFileAdapter? = null

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(
                ua.gov.lanrodex.R.layout.change_user_data_step_four_fragment,
                container,
                false
        )

        // The key is a plain concatenation that addFile and onClaimFileLoaded also use. With the
        // empty default, Gson's fromJson returns null, which the next lines turn into an empty
        // list.
        val sp = SharedPrefUtils.getInstance().getString("FILES_SP_KEY" + "changeUserModelFileListKey", "")

        val type : Type = object : TypeToken<List<ClaimFile>>(){}.type
        val files: List<ClaimFile>? = Gson().fromJson<List<ClaimFile>>(sp, type)

        // Copied into a mutable ArrayList so the adapter can add and remove entries.
        val fal = if (files == null) ArrayList() else ArrayList(files)
        // задаем адаптер файлов
        fileAdapter = ClaimFileAdapter(this, fal)
        view?.findViewById<RecyclerView>(ua.gov.lanrodex.R.id.rv_chosen_file)?.let {
            it.adapter = fileAdapter
        }

        return view
    }

    // Stores the chosen type, then offers a two-item dialog: index 0 takes a photo and index 1
    // opens the file picker. Each path first checks its permission and, if it is missing, requests
    // it and lets onRequestPermissionsResult continue. Meanwhile the add button is restored by the
    // 50-file rule and the type list is hidden.
    override fun log(docTypeId: String, docTypeName: String) {
        this.docTypeId = docTypeId
        this.docTypeName = docTypeName

        val items = App.getContext().resources.getStringArray(ua.gov.lanrodex.R.array.choose_media_attachment)

        val builder = AlertDialog.Builder(activity)
                .setCancelable(true)
                .setItems(items, { dialog, which ->
                    when (which) {
                        0 -> {
                            // take photo
                            if (AppUtils.hasCameraPermission()) {
                                takePhoto(docTypeId)
                            } else {
                                requestPermissions(
                                        arrayOf<String>(Manifest.permission.CAMERA),
                                        cameraPermissionCode
                                )
                            }
                        }
                        1 -> {
                            // choose file
                            if (!AppUtils.hasStoragePermissions(this.activity!!)) {
                                requestPermissions(
                                        arrayOf(
                                                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                                Manifest.permission.READ_EXTERNAL_STORAGE
                                        ),
                                        this.storagePermissionCode
                                )
                            } else {
                                openFilePicker(this, filePickerCode)
                            }
                        }
                    }
                })

        builder.create()
        builder.show()

        if (getFileCount() < 50) {
            view?.findViewById<FloatingActionButton>(ViewIds.fab)?.let {
                it.show()
            }
        } else {
            view?.findViewById<FloatingActionButton>(ViewIds.fab)?.let {
                it.hide()
            }
        }

        view?.findViewById<ConstraintLayout>(ViewIds.cl_doc_type_list)?.let {
            it.visibility = View.GONE
        }

    }

    // Compresses the file in place through ImageCompression and returns the outcome, or null when
    // the file is null or the compression reported failure. Status is set to 1 only when compress
    // returned no name, and any non-zero status counts as failure.
    fun resizeFile(file: File?): ImageCompression.CompressOutcome? {

        if (file == null) {
            AppLogger.logValues(this, "Resize not started. File is null")
            return null
        }

        val resizeStart = System.currentTimeMillis()
        AppLogger.logValues(
                this,
                "Source File. Size ${file.length()}. Path ${file.path}"
        )

        val filePath = file.absolutePath

        val compressOutcome = ImageCompression.CompressOutcome()
        var outIofileName: String? = null
        // Exceptions from compress are logged and leave outIofileName null, which then counts as a
        // failure.
        try {
            outIofileName = ImageCompression.compress(filePath, 7200, 10800, 1024)
        } catch (ex: Exception) {
            AppLogger.logException(ex)
            AppUtils.logException(ex)
        }

        compressOutcome.sourcePath = filePath
        compressOutcome.resultPath = outIofileName

        if (outIofileName == null) {
            compressOutcome.status = 1
        }

        AppLogger.logValues(
                this,
                "Target File. Size ${file.length()}. Compress result ${compressOutcome.status}"
        )

        AppLogger.log(this, "Resize end in ${System.currentTimeMillis() - resizeStart} ")

        // This runs on an IO thread when called from persistFiles, so the toast and adapter
        // updates are posted to the UI thread.
        if (compressOutcome.status != 0) {
            activity?.runOnUiThread {
                showToast(App.getContext().getString(ua.gov.lanrodex.R.string.can_t_add_this_file))
                // Removal is keyed on the source path; a null path falls back to an empty string.
                fileAdapter?.removeFileByPath(compressOutcome.sourcePath ?: "")
                updateFileCountText()
            }

            val ex = Exception(
                    "can't resize file ${file.absolutePath}. File size ${file.length()}"
            )

            AppUtils.logException(ex)
            return null
        }

        return compressOutcome
    }

    // For the picker, each selected name is copied into a new file created for the current type,
    // and the copies are then persisted. For the camera, cameraFile is persisted only when the
    // result is RESULT_OK, and any other result is ignored.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == filePickerCode) {
            val list = ExFilePickerResult.getFromIntent(data)

            if (list == null || list.count <= 0) {
                AppLogger.log(this@ChangeUserDataStepFourFragment, "File not chosen")
            } else {

                val params = Bundle()
                params.putString(
                        "claim_file_chosen_file_count",
                        list.count.toString()
                )
                App.getAnalytics().logEvent("claim_file_chosen_file_count", params)

                launch {
                    hideProgress()

                    val resultList = arrayListOf<File?>()

                    list.names.forEach {
                        // The name is appended directly to list.path with no separator added.
                        // Example: path "/x/" and names [a.jpg, b.png] give /x/a.jpg and /x/b.png.
                        val file = File("${list.path}$it")

                        val copy = claimDocStore?.createFile(docTypeId)
                        try {
                            // The copy runs on the IO dispatcher while the loop itself stays on
                            // the main dispatcher.
                            withContext(Dispatchers.IO) { copyFile(file, copy) }
                        } catch (e: Exception) {
                            AppUtils.logException(e)
                            // return@forEach skips only this name; the remaining names are still
                            // copied.
                            return@forEach
                        }
                        // A null copy, when createFile returns null, is still listed, but
                        // resizeFile returns null for it, so it is never added.
                        resultList.add(copy)
                    }

                    persistFiles(resultList)
                }
            }
        } else if (requestCode == takePhotoCode) {
            if (resultCode == Activity.RESULT_OK) {
                launch {
                    hideProgress()
                    val files = arrayListOf<File?>()
                    files.add(cameraFile)

                    persistFiles(files)
                }
            }
        }
    }

    // Builds a ClaimFile from the file and the current type, adds it, refreshes the type list and
    // count, then saves the adapter's whole list as JSON under the shared key.
    fun addFile(file: File?) {

        val claimFile = ClaimFile()
        claimFile.fileTypeUi = docTypeName

        claimFile.fileName = file?.name
        claimFile.fileNameUi = file?.name
        claimFile.path = file?.path
        claimFile.fileType = docTypeId

        fileAdapter?.addFile(claimFile)

        refreshDocTypes()
        updateFileCountText()

        val fl = fileAdapter?.items
        val json = Gson().toJson(fl)
        SharedPrefUtils.getInstance().putString("FILES_SP_KEY" + "changeUserModelFileListKey", json)
    }

    // Returns once the background job is launched, without waiting for any file to be processed.
    suspend fun persistFiles(list: ArrayList<File?>) {
        // Compression runs on the IO dispatcher and adding on the main dispatcher. Each file is
        // compressed and then added, one after another, and only files that compress are added.
        GlobalScope.launch(Dispatchers.IO) {
            list.forEach { file ->
                if (resizeFile(file) != null) {
                    withContext(Dispatchers.Main) { addFile(file) }
                }
            }
        }
    }

    @Throws(FileNotFoundException::class)
    fun copyFile(src: File?, dst: File?) {

        // Nothing is copied when dst is null; use closes both streams even if copyTo throws.
        if (dst != null) {
            FileInputStream(src).use { input ->
                FileOutputStream(dst).use { output ->
                    input.copyTo(output)
                }
            }
        }
    }

    // Deletes the file behind this entry. Only when the delete succeeds is the saved list
    // rewritten from the adapter items minus this exact instance, compared by identity. Failures
    // are logged and leave the saved list unchanged.
    override fun onClaimFileLoaded(claimFile: ClaimFile) {

        try {
            val file = File(claimFile.path)
            val name = file.name
            val path = file.absolutePath
            if (file.delete()) {
                AppLogger.log(this, "file deleted $name. $path")

                val fl = fileAdapter?.items?.filter { it !== claimFile }
                val json = Gson().toJson(fl)
                SharedPrefUtils.getInstance().putString("FILES_SP_KEY" + "changeUserModelFileListKey", json)

            }
        } catch (ex: Exception) {
            AppUtils.logException(ex)
            AppLogger.logValues(this, "can't delete file")
        }

    }

    fun openFilePicker(fragment: Fragment, requestCode: Int) {
        val params = Bundle()
        params.putString("claim_file", "storage")
        App.getAnalytics().logEvent("claim_file", params)

        // Configures ExFilePicker for multiple selection of files only, limited to jpeg, jpg, png
        // and bmp, sorted by name ascending, with new-folder creation disabled.
        val i = Intent(
                activity,
                ExFilePickerActivity::class.java
        )

        i.putExtra(
                "CAN_CHOOSE_ONLY_ONE_ITEM",
                false
        )

        i.putExtra(
                "IS_NEW_FOLDER_BUTTON_DISABLED",
                true
        )

        i.putExtra(
                "IS_SORT_BUTTON_DISABLED",
                false
        )

        i.putExtra(
                "IS_QUIT_BUTTON_ENABLED",
                true
        )

        i.putExtra(
                "SHOW_ONLY_EXTENSIONS",
                arrayOf("jpeg", "jpg", "png", "bmp")
        )

        i.putExtra(
                "CHOICE_TYPE",
                ExFilePicker.ChoiceType.FILES
        )

        i.putExtra(
                "SORTING_TYPE",
                ExFilePicker.SortingType.NAME_ASC
        )

        i.putExtra(
                "USE_FIRST_ITEM_AS_UP_ENABLED",
                true
        )

        // Started from the given fragment, so the result comes back to that fragment's
        // onActivityResult with the same request code.
        fragment.startActivityForResult(i, requestCode)
    }

    // Treats a request as granted only when results are non-empty and every entry is granted, so
    // an empty result array counts as denied. A granted request resumes the action chosen in
    // log(), using the stored docTypeId; the storage outcome is also saved as a preference flag.
    // Unknown codes are only logged.
    override fun onRequestPermissionsResult(
            requestCode: Int,
            permissions: Array<out String>,
            grantResults: IntArray
    ) {
        if (requestCode == cameraPermissionCode) {

            var granted = false

            if (grantResults.isNotEmpty()) {
                granted = grantResults.all { it == PackageManager.PERMISSION_GRANTED }
            }

            val params = Bundle()
            params.putString("camera_permission", granted.toString())
            App.getAnalytics().logEvent("camera_permission", params)

            if (granted) {
                takePhoto(docTypeId)
                AppLogger.log(this@ChangeUserDataStepFourFragment, "camera permission is granted $granted")
            } else {
                AppLogger.log(this@ChangeUserDataStepFourFragment, "camera permission denied")
                showMessage(getString(ua.gov.lanrodex.R.string.explain_camera_permission), true)
            }

        } else if (requestCode == storagePermissionCode) {

            var granted = false

            if (grantResults.isNotEmpty()) {
                granted = grantResults.all { it == PackageManager.PERMISSION_GRANTED }
            }

            val params = Bundle()
            params.putString("storage_permission", granted.toString())
            App.analytics().logEvent("storage_permission", params)

            if (granted) {
                openFilePicker(this, filePickerCode)
                SharedPrefUtils.getInstance().putBoolean(
                        "DATA_STORAGE_PERMISSION_GRANTED",
                        granted
                )
                AppLogger.log(this@ChangeUserDataStepFourFragment, "storage permission is granted $granted")
            } else {
                AppLogger.log(this@ChangeUserDataStepFourFragment, "storage permission denied")
                SharedPrefUtils.getInstance().putBoolean(
                        "DATA_STORAGE_PERMISSION_GRANTED",
                        false
                )
                showMessage(
                        getString(ua.gov.lanrodex.R.string.explain_storage_permission_choose_file),
                        true
                )
            }

        } else {
            val params = Bundle()
            params.putString("permission_request_code", requestCode.toString())
            App.analytics().logEvent("permission_request_code", params)
            AppLogger.log(this@ChangeUserDataStepFourFragment, "strange onRequestPermissionsResult requestcode $requestCode")
        }

    }

    override fun clearValidation() {

    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    // Uses the application context, so it does not depend on the fragment still being attached.
    private fun showToast(message: String) {
        Toast.makeText(App.getAppContext(), message, Toast.LENGTH_SHORT).show()
    }
}
