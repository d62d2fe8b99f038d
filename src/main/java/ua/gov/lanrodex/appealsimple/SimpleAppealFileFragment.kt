/*
 * The photo list lives in SimpleFileAdapter.getItems(), reached through the class rather than the
 * adapter field, so the fragment's methods and both companion functions work on one shared list.
 * Files picked or taken in onActivityResult go to FileResizer in uiScope; compressFileFor and
 * addFileTo shrink a file and list it, and saveFiles writes the list to the preference. sendAppeal
 * reads the same list when it builds the request, and release empties it.
 */
package ua.gov.lanrodex.appealsimple

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.util.Base64
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.core.content.FileProvider
import androidx.navigation.Navigation
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.appeal.files.AppealFileStorage
import app.appeal.files.DeleteFilesCallback
import app.appeal.files.FileResizer
import app.appeal.files.SimpleFileAdapter
import app.claim.core.state.AppUtils
import app.claim.state.SharedPrefUtils
import app.claim.ui.ImageCompression
import app.claim.ui.SimpleAppealFileListType
import app.claim.ui2.BaseFragment
import app.logging.AppLogger
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import okhttp3.MediaType
import okhttp3.RequestBody
import ru.bartwell.exfilepicker.ExFilePicker
import ru.bartwell.exfilepicker.data.ExFilePickerResult
import ru.bartwell.exfilepicker.ui.activity.ExFilePickerActivity
import ua.gov.lanrodex.App
import ua.gov.lanrodex.MainActivity
import ua.gov.lanrodex.R
import ua.gov.lanrodex.models.appealsimple.SimpleAppealFile
import java.io.File

/**
 * Step two of the simple appeal: photos are picked from storage or taken with the camera, shrunk
 * into the app's SimpleAppeal folder and listed; the list survives under the "fileListKey"
 * preference. Send posts the form of step one with the photos; on success DeleteFilesCallback
 * clears the draft and the files, and release() leaves the wizard.
 */
class SimpleAppealFileFragment : BaseFragment() {

    /**
     * Fetched again in each onResume; it makes the photo files and knows their folder, and it is
     * null until the first resume.
     */
    private var storage: AppealFileStorage? = null
    private var adapter: SimpleFileAdapter? = null
    /**
     * The file the camera is asked to write into, kept from takePhoto until onActivityResult.
     */
    private var cameraFile: File? = null
    /**
     * Runs resize jobs on the main thread and is cancelled in onDestroy, so a resize job launched
     * from it does not outlive the fragment.
     */
    private val uiScope = MainScope()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.simple_appeal_file_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        adapter = SimpleFileAdapter(this)
        val recyclerView = view.findViewById<RecyclerView>(R.id.recycler_view)
        recyclerView.layoutManager = LinearLayoutManager(activity)
        recyclerView.adapter = adapter

        view.findViewById<Button>(R.id.btn_add_file).setOnClickListener { openFilePicker() }
        view.findViewById<Button>(R.id.btn_take_photo).setOnClickListener { takePhoto() }
        view.findViewById<Button>(R.id.btn_send).setOnClickListener { sendAppeal() }
    }

    override fun onResume() {
        super.onResume()
        // The storage has this fragment as its view only while it is resumed; onPause clears it so
        // the storage keeps no reference to a paused fragment.
        storage = App.dagger.storeProvider.get()
        storage?.view = this

        // Files of an unsent appeal come back from the preference; files deleted meanwhile are
        // dropped.
        val stored: List<SimpleAppealFile>? = try {
            Gson().fromJson(SharedPrefUtils.getInstance().getString(FILE_LIST_KEY, ""), SimpleAppealFileListType().type)
        } catch (e: Exception) {
            AppLogger.logValues(this, "Stored file list unreadable $e")
            null
        }
        // An entry with a null path or a missing file is dropped; if one of three stored photos
        // was deleted, two are shown. The trimmed list is not written back until the next
        // saveFiles.
        adapter?.setItems(ArrayList(stored.orEmpty().filter { it.path != null && File(it.path!!).exists() }))
        refreshList()
    }

    override fun onPause() {
        super.onPause()
        storage?.view = null
    }

    override fun onDestroy() {
        super.onDestroy()
        uiScope.cancel()
    }

    /**
     * Removes a file that the list already dropped (RemoveFileClickListener) from the disk and
     * from the stored list.
     */
    fun deleteFile(path: String?) {
        // A null path skips the disk, but the rest of the list is still stored and shown.
        if (path != null) {
            File(path).delete()
        }
        saveFiles()
        refreshList()
    }

    private fun openFilePicker() {
        App.firebaseAnalytics.logEvent("simple_appeal_file_storage", null)
        val intent = Intent(activity, ExFilePickerActivity::class.java)
        // Several files may be picked, only files and no folders, only the four image extensions,
        // sorted by name.
        intent.putExtra("CAN_CHOOSE_ONLY_ONE_ITEM", false)
        intent.putExtra("IS_NEW_FOLDER_BUTTON_DISABLED", true)
        intent.putExtra("SHOW_ONLY_EXTENSIONS", arrayOf("jpeg", "jpg", "png", "bmp"))
        intent.putExtra("CHOICE_TYPE", ExFilePicker.ChoiceType.FILES)
        intent.putExtra("SORTING_TYPE", ExFilePicker.SortingType.NAME_ASC)
        startActivityForResult(intent, FILE_PICKER_CODE)
    }

    private fun takePhoto() {
        App.firebaseAnalytics.logEvent("simple_appeal_file_camera", null)
        // Without a storage no file can be made and nothing happens; the file is created before
        // the camera starts and remembered for onActivityResult.
        val photo = storage?.createFile("photo") ?: return
        cameraFile = photo
        try {
            val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            intent.flags = Intent.FLAG_GRANT_WRITE_URI_PERMISSION
            // The camera app writes through a content URI from the FileProvider, and the write
            // flag grants it that; the authority must match the provider the app declares.
            val uri: Uri = FileProvider.getUriForFile(requireActivity(), "ua.gov.lanrodex.fileprovider", photo)
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri)
            startActivityForResult(intent, TAKE_PHOTO_CODE)
        } catch (e: ActivityNotFoundException) {
            showMessage(getString(R.string.camera_app_not_found))
        } catch (e: Exception) {
            AppUtils.logException(e)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val files = ArrayList<File?>()
        // Picked files are taken whatever the result code, while a camera photo counts only on
        // RESULT_OK.
        if (requestCode == FILE_PICKER_CODE) {
            val result = ExFilePickerResult.getFromIntent(data)
            // Each picked name is appended to the result's path as it is, with no separator added.
            result?.names?.forEach { files.add(File("${result.path}$it")) }
        } else if (requestCode == TAKE_PHOTO_CODE && resultCode == Activity.RESULT_OK) {
            files.add(cameraFile)
        }
        if (files.isNotEmpty()) {
            uiScope.launch { FileResizer(this@SimpleAppealFileFragment, files).resizeFileList() }
        }
    }

    /**
     * Sends the form of step one with every listed photo as one JSON body: the appeal's fields
     * plus "Files", a list of {"Name", "Content" (Base64)}.
     */
    private fun sendAppeal() {
        val appealStorage = storage ?: return
        // The form of step one is read from SimpleAppealFragment.currentAppeal and made a JSON
        // object so that Files can sit beside its fields.
        val body = Gson().toJsonTree(SimpleAppealFragment.currentAppeal).asJsonObject
        val files = JsonArray()
        SimpleFileAdapter.getItems().forEach {
            // Entries with a null path and files gone from disk are skipped; with three listed
            // photos and one deleted, Files has two entries and the log says 2 files.
            val file = File(it.path ?: return@forEach)
            if (file.exists()) {
                val item = JsonObject()
                item.addProperty("Name", it.name)
                // Each file is read whole into memory and encoded without line breaks as one JSON
                // string.
                item.addProperty("Content", Base64.encodeToString(file.readBytes(), Base64.NO_WRAP))
                files.add(item)
            }
        }
        body.add("Files", files)
        AppLogger.logValues(this, "Send simple appeal with ${files.size()} files")
        App.firebaseAnalytics.logEvent("simple_appeal_send", null)

        showProgress()
        // The request runs on the io scheduler, and its result comes back on the main thread to
        // DeleteFilesCallback, which is given the storage.
        App.dagger.createStorage()
            .sendPapper(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), body.toString()))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(DeleteFilesCallback(appealStorage))
    }

    /**
     * The appeal went through and its draft and files are gone: the list is emptied and the
     * wizard is left.
     */
    override fun release() {
        // The shared list is emptied here but not written to the preference.
        SimpleFileAdapter.getItems().clear()
        refreshList()
        showMessage(getString(R.string.simple_appeal_sent))
        val host = activity as? MainActivity ?: return
        // The back stack is popped up to and including the simple appeal menu entry, so both steps
        // are left; outside MainActivity the screen stays.
        Navigation.findNavController(host, R.id.nav_pfu_fragment).popBackStack(R.id.menu_simple_appeal, true)
    }

    private fun saveFiles() {
        // The whole list is serialised each time and replaces the stored one under fileListKey.
        SharedPrefUtils.getInstance().putString(FILE_LIST_KEY, Gson().toJson(SimpleFileAdapter.getItems()))
    }

    private fun refreshList() {
        adapter?.notifyDataSetChanged()
        view?.findViewById<TextView>(R.id.tv_non_info_title)?.visibility =
            if (SimpleFileAdapter.getItems().isEmpty()) View.VISIBLE else View.GONE
    }

    companion object {
        /**
         * The two request codes tell picker results from camera results in onActivityResult, so
         * they must differ.
         */
        private const val FILE_PICKER_CODE = 301
        private const val TAKE_PHOTO_CODE = 302
        private const val FILE_LIST_KEY = "fileListKey"

        /**
         * Shrinks a picked photo into the SimpleAppeal folder (a camera photo already lies there
         * and is shrunk in place). Null when the file is missing or is not an image.
         */
        @JvmStatic
        fun compressFileFor(fragment: SimpleAppealFileFragment, file: File?): File? {
            if (file == null || !file.exists()) return null
            val storage = fragment.storage ?: return null
            // Paths are compared as strings: a file already in the storage folder, such as a
            // camera photo, is compressed in place, and any other is first copied to a new storage
            // file made from its name without the extension.
            val target = if (file.parent == storage.getFilePath()) file
            else file.copyTo(storage.createFile(file.nameWithoutExtension))
            // When compression gives null the target is deleted, which removes a camera photo
            // itself, not only a copy.
            return if (ImageCompression.compress(target.path, 1600, 1600, 700) != null) {
                target
            } else {
                target.delete()
                null
            }
        }

        /**
         * Lists a shrunk photo and stores the list.
         */
        @JvmStatic
        fun addFileTo(fragment: SimpleAppealFileFragment, file: File?) {
            if (file == null) return
            // The entry keeps the file's name, which sendAppeal sends as Name, and its path; the
            // list is stored and redrawn at once.
            SimpleFileAdapter.getItems().add(SimpleAppealFile(file.name, file.path))
            fragment.saveFiles()
            fragment.refreshList()
        }
    }
}
