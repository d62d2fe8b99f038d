/*
 * Holds reference dictionaries for the TalsaTor claim flow in ordered per-category maps, and
 * manages the local folder where claim images are stored. loadReferences fetches a dictionary from
 * the API on an IO thread only when the target map is empty. On the main thread it then fills the
 * map via addReferences and calls release on the attached view, or shows a load error.
 * collectRequiredFileNames derives file names of required references from a filled map, and
 * getAvailableFile picks an unused .jpg name in the folder.
 */
package app.talsator.claim

import java.io.File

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

class TalsaTorReferenceStore : Presenter<ViewContract>() {

    /**
     * Rebuilt from scratch by collectRequiredFileNames and cleared on attach.
     */
    val requiredFileNames = ArrayList<String>()
    val cachedReferences = LinkedHashMap<String, Reference>()
    /**
     * Category maps start empty, and an empty map is what makes loadReferences request its
     * dictionary, so a filled map is not reloaded.
     */
    val identityReferences = LinkedHashMap<String, Reference>()
    val passportReferences = LinkedHashMap<String, Reference>()
    val taxReferences = LinkedHashMap<String, Reference>()
    val employmentReferences = LinkedHashMap<String, Reference>()
    val incomeReferences = LinkedHashMap<String, Reference>()
    val addressReferences = LinkedHashMap<String, Reference>()
    val childReferences = LinkedHashMap<String, Reference>()
    val medicalReferences = LinkedHashMap<String, Reference>()
    val disabilityReferences = LinkedHashMap<String, Reference>()
    val militaryReferences = LinkedHashMap<String, Reference>()
    val pensionReferences = LinkedHashMap<String, Reference>()
    val otherReferences = LinkedHashMap<String, Reference>()

    fun loadReferences(requestName: String, references: HashMap<String, Reference>, name: String) {
        if (references.isEmpty()) {
            App.requireComponent().apiService()
                .getDictionary(requestName)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : DisposableSingleObserver<Response<List<Reference>>>() {
                    override fun onSuccess(model: Response<List<Reference>>) {
                        when {
                            // A successful status with a null body falls to the error branch,
                            // leaving the map empty so a later call requests it again.
                            model.isSuccessful && model.body() != null -> {
                                addReferences(model.body() as List<Reference>, references, name)
                                view?.release()
                            }
                            else -> {
                                view?.showMessage(
                                    App.getContext().getString(R.string.reference_load_error)
                                )
                            }
                        }
                    }

                    override fun onError(e: Throwable) {
                        view?.showMessage(
                            App.getContext().getString(R.string.reference_load_error)
                        )
                    }
                })
        }
    }

    /**
     * Creates the TalsaTor folder under filesDir if it is absent and returns its path either way.
     */
    fun getTalsaTorDirectory(): String {
        val talsaTorDirectory =
            App.getContext().filesDir.toString() + File.separator + "TalsaTor"
        val file = File(talsaTorDirectory)
        if (!file.exists()) {
            file.mkdir()
        }
        return talsaTorDirectory
    }

    fun collectRequiredFileNames(fileReferences: LinkedHashMap<String, Reference>) {
        requiredFileNames.clear()

        // References whose isBlocked is null or true are skipped, and a name that occurs twice is
        // added twice.
        fileReferences.forEach { (_, fileReference) ->
            if (fileReference.isBlocked == false) {
                val fileName = CollectionUtils.toFileName(fileReference.name)
                if (fileReference.isRequiredFile()) {
                    requiredFileNames.add(fileName)
                }
            }
        }
    }

    fun addReferences(list: List<Reference>?, map: HashMap<String, Reference>, name: String) {
        // Required references go last.
        val sortedList = list?.sortedWith(ReferenceRequiredLastComparator())
        // The header entry is inserted before any reference, so in a LinkedHashMap it comes first;
        // a reference with the same name replaces its value but keeps that first slot.
        map[name] = Reference(name = name, header = true)

        // sortedWith is stable, so references keep their server order within the non-required and
        // required groups. A null name is keyed as an empty string, and a later duplicate name
        // overwrites the earlier one.
        sortedList?.forEach { reference ->
            if (reference.isBlocked == false) {
                map[reference.name.orEmpty()] = reference
            }
        }
    }

    fun getAvailableFile(fileName: String): File {
        val talsaTorDirectory = getTalsaTorDirectory()
        var file = File(
            talsaTorDirectory,
            "${fileName}.jpg"
        )
        // Numbering starts at 1 and climbs until a free name is found: with passport.jpg and
        // passport(1).jpg present, passport(2).jpg is returned. The file itself is not created
        // here.
        if (file.exists()) {
            var i = 1
            do {
                file = File(
                    talsaTorDirectory,
                    "$fileName($i).jpg"
                )
                i++
            } while (file.exists())
        }
        return file
    }

    /**
     * Only these two collections are reset; the category maps keep their contents, so dictionaries
     * loaded earlier are not fetched again.
     */
    override fun attach() {
        requiredFileNames.clear()
        cachedReferences.clear()
    }

    // Orders references so that those with a required file come after the others.
    class ReferenceRequiredLastComparator :
        Comparator<Reference> {
        /**
         * Returns 1 when only o1 is required, -1 when only o2 is, and 0 otherwise, so the order is
         * consistent for the sort.
         */
        override fun compare(o1: Reference?, o2: Reference?): Int {
            return when {
                o1?.isRequiredFile() == true && o2?.isRequiredFile() == true -> 0
                o1?.isRequiredFile() == true -> 1
                o2?.isRequiredFile() == true -> -1
                else -> 0
            }
        }
    }
}
