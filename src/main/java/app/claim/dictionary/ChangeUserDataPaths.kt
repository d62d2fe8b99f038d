/*
 * Gives unique JPEG file paths in a private app folder and loads the form dictionary that lists
 * which documents are required. Successful loads fill references, which are sorted by
 * ReferenceOrderComparator, and collect fileNames for the entries that need a file. loadReferences
 * reuses a filled cache and calls the view's release at once. attach empties both collections, so
 * the next loadReferences call fetches them again.
 */
package app.claim.dictionary

import app.claim.ui2.Presenter
import app.claim.ui2.ViewContract
import common.ui.extensions.CollectionUtils
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.observers.DisposableSingleObserver
import io.reactivex.schedulers.Schedulers
import retrofit2.Response
import ua.gov.lanrodex.App
import ua.gov.lanrodex.R
import ua.gov.lanrodex.models.claim.Reference
import java.io.File

open class ChangeUserDataPaths : Presenter<ViewContract>() {

    /**
     * Display key to Reference, kept in sorted order. Entries that need a file use the converted
     * file name as their key, not the raw name.
     */
    val references: LinkedHashMap<String, Reference?> = linkedMapOf()
    /**
     * Converted names of the entries that need a file, in the same order as they appear in
     * references.
     */
    val fileNames: ArrayList<String> = arrayListOf()

    /**
     * Tries "<name>.jpg" first and then counts up from 1 until it finds a name that does not
     * exist. For example, with photo.jpg and photo(1).jpg already present it returns photo(2).jpg.
     * It only picks a path and does not create the file.
     */
    fun getFile(fileName: String): File {
        val directory = getDirectory()
        var resultFileName = File(directory, "$fileName.jpg")
        // Append a counter until the name is free
        if (resultFileName.exists()) {
            var iterator = 1
            do {
                resultFileName = File(directory, "$fileName($iterator).jpg")
                iterator++
            } while (resultFileName.exists())
        }
        return resultFileName
    }

    /**
     * The folder sits directly under filesDir. mkdir creates just that one level, which is enough
     * because filesDir is its parent.
     */
    fun getDirectory(): String {
        val path = "${App.getContext().filesDir}${File.separator}ChangeUserData"
        val tmpDir = File(path)
        if (!tmpDir.exists()) {
            tmpDir.mkdir()
        }
        return path
    }

    fun loadReferences() {
        // A filled cache skips the network request, and release is still called, so the view goes
        // on in the same way in both cases.
        if (references.isNotEmpty()) {
            view?.release()
        } else {
            App.dagger.createStorage().getDictionary("VD_RZO_FORM")
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : DisposableSingleObserver<Response<List<Reference>>>() {
                        override fun onSuccess(response: Response<List<Reference>>) {
                            if (response.isSuccessful && response.body() != null) {
                                // The old contents are cleared only after a successful response,
                                // just before the new entries go in.
                                references.clear()
                                fileNames.clear()
                                val items = response.body()?.toMutableList()
                                // Sorting before the inserts fixes the map's iteration order,
                                // because a LinkedHashMap keeps the order of insertion.
                                items?.sortWith(ReferenceOrderComparator())
                                items?.let { list ->
                                    for (reference in list) {
                                        // References whose isBlocked is true or null are skipped.
                                        if (reference.isBlocked == false) {
                                            if (reference.isRequiredFile()) {
                                                val name = CollectionUtils.toFileName(reference.name)
                                                fileNames.add(name)
                                                references[name] = reference
                                            } else {
                                                references[reference.name.orEmpty()] = reference
                                            }
                                        }
                                    }
                                }
                                // release is called only after both collections are filled. An
                                // error response shows a message instead and does not call
                                // release.
                                view?.release()
                            } else {
                                view?.showMessage(
                                        App.getContext().getString(R.string.reference_load_error))
                            }
                        }

                        override fun onError(e: Throwable) {
                            view?.showMessage(
                                    App.getContext().getString(R.string.reference_load_error))
                        }

                    })
        }
    }

    override fun attach() {
        fileNames.clear()
        references.clear()
    }
}
