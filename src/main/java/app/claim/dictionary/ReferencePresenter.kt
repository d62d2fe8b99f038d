package app.claim.dictionary

import java.io.File

/**
 * The change-user-data steps' reference presenter (a DI singleton): the VD_RZO_FORM document types
 * and the photo files of the ChangeUserData folder, under the names its callers use. Not to be
 * confused with app.claim.files.ReferencePresenter.
 */
class ReferencePresenter : ChangeUserDataPaths() {

    /**
     * Preloads the document types, so the attachment step finds them already cached.
     */
    fun loadAll() {
        // Returns nothing; callers use it only to warm the cache.
        loadReferences()
    }

    /**
     * A free file in the ChangeUserData folder for a photo of the given document type.
     */
    fun createFile(fileName: String): File = getFile(fileName)

    /**
     * The folder the files from createFile go into.
     */
    fun getFilePath(): String = getDirectory()
}
