package app.appeal.files

import app.claim.state.AppUtils
import app.claim.state.SharedPrefUtils
import app.logging.AppLogger
import g.a.e.a_2
import o.w
import ua.gov.lanrodex.appealsimple.SimpleAppealFragment
import ua.gov.lanrodex.models.appealsimple.SimpleAppeal
import java.io.File

/**
 * Delete all files callback
 *
 * @property storage storage to clear files from
 */
class DeleteFilesCallback(
    private val storage: AppealFileStorage
): a_2<w<*>?>() {

    /**
     * Clears stored appeal state and image files only when the response reports success.
     */
    override fun a(response: w<*>?) {
        AppLogger.logValues(storage, "response ${response?.a?.g}")

        storage.view?.showProgress()

        if (response != null && response.a()) {
            // Each key is removed with its own blocking commit; nothing is removed if the editor
            // is null.
            SharedPrefUtils.getInstance().editor?.let {
                it.remove("SimpleAppeal")
                it.commit()
            }
            SharedPrefUtils.getInstance().editor?.let {
                it.remove("fileListKey")
                it.commit()
            }

            // Resets the in-memory appeal so it matches the cleared preferences.
            SimpleAppealFragment.setAppeal(SimpleAppeal())

            val file = File(storage.getFilePath())
            // getFilePath creates the folder first; a null listing still throws here.
            for (fileChild in file.listFiles()!!) {
                fileChild.delete()
            }

            storage.view?.release()
        } else {
            AppUtils.showError(storage.view, response)
        }
    }

    override fun a(e: Throwable?) {
        AppLogger.logValues(storage, "error $e")
        AppUtils.logError(e, storage.view)

        storage.view?.showProgress()
    }

}
