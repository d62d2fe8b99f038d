/*
 * Loads the document-type dictionary for a code and splits it for the claim's file step.
 * references maps every kept entry by name, and referenceNames lists only the required ones. A
 * repeat call with the same code and a non-empty map skips the request and just releases the view.
 * attach resets all three fields. buildDocFile builds a timestamped jpg path for a captured
 * document.
 */
package app.claim.files

import java.io.File
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.observers.DisposableSingleObserver
import io.reactivex.schedulers.Schedulers
import retrofit2.Response
import app.claim.ui2.Presenter
import app.claim.ui2.ViewContract
import ua.gov.lanrodex.App
import ua.gov.lanrodex.R
import ua.gov.lanrodex.models.claim.Reference

class ReferencePresenter : Presenter<ViewContract>() {
    /**
     * Keeps insertion order, so iteration follows the sorted response: optional entries first,
     * required ones last. A null name is stored under the empty string, and a later entry with the
     * same name replaces the earlier value.
     */
    val references = LinkedHashMap<String, Reference>()
    val referenceNames = arrayListOf<String>()
    /**
     * Set only inside a successful response, so a failed load leaves the old code and lists in
     * place.
     */
    var code: String = ""


    override fun attach() {
        references.clear()
        referenceNames.clear()
        code = ""
    }

    fun loadReferences(code: String) {
        // A successful response that leaves the map empty is never treated as cached, so the same
        // code is fetched again.
        if (this.code == code && !references.isEmpty()) {
            view?.release()
        } else {
            // Code is stored only after a successful load, so after a failed load the next
            // call refetches.
            App.dagger.createStorage().getDictionary(code)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : DisposableSingleObserver<Response<List<Reference>>>() {
                        override fun onSuccess(response: Response<List<Reference>>) {
                            if (response.isSuccessful && response.body() != null) {
                                references.clear()
                                referenceNames.clear()
                                this@ReferencePresenter.code = code
                                val list = response.body()?.toMutableList()
                                // RequiredFirstComparator ranks required entries as greater, so
                                // this ascending sort moves them to the end and keeps response
                                // order within each group.
                                list?.sortWith(RequiredFirstComparator())
                                // An entry is kept only when isBlocked equals false and its id is
                                // not one of the three excluded ids.
                                list?.forEach { ref ->
                                    if (ref.isBlocked == false
                                            && ref.id != "zav_vyg_epp"
                                            && ref.id != "statement_pens"
                                            && ref.id != "zayava"
                                    ) {
                                        if (ref.isRequiredFile()) {
                                            // The key is the plain name, the same text a chosen
                                            // file keeps as its type, so the type shows as added.
                                            val refName = ref.name ?: ""
                                            referenceNames.add(refName)
                                            references[refName] = ref
                                        } else {
                                            references[ref.name ?: ""] = ref
                                        }
                                    }
                                }
                                view?.release()
                            } else {
                                view?.showMessage(App.getContext().getString(R.string.reference_load_error))
                            }
                        }

                        override fun onError(e: Throwable) {
                            view?.showMessage(App.getContext().getString(R.string.reference_load_error))
                        }
                    })
        }
    }

    fun buildDocFile(docTypeId: String, folder: String?): File {
        // selectedIndex and folder are appended directly after the separator. For example, index 2
        // and folder "/scans" give <filesDir>/2/scans.
        val path = App.getContext().filesDir.toString() + File.separator +
                ClaimFormBase.selectedIndex + folder
        val dir = File(path)
        if (!dir.exists()) {
            // mkdir creates only the last level of the path.
            dir.mkdir()
        }
        // Only the path is built and no file is created. The millisecond suffix keeps repeated
        // captures of one docTypeId apart, as in docTypeId_<millis>.jpg.
        return File(path, docTypeId + "_" + System.currentTimeMillis().toString() + ".jpg")
    }
}
