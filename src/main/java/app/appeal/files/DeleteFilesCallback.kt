/*
 * Handles the result of a delete request. On a successful response it removes the stored appeal
 * and file list from shared preferences, resets the current appeal, deletes the files in the
 * storage folder and releases the view. Otherwise it shows the error.
 */
package app.appeal.files

import app.appeal.state.AppUtils
import app.claim.state.SharedPrefUtils
import app.logging.AppLogger
import io.reactivex.observers.DisposableSingleObserver
import retrofit2.Response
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
): DisposableSingleObserver<Response<*>?>() {

    override fun onSuccess(response: Response<*>?) {
        AppLogger.logValues(storage, "response ${response?.code()}")

        storage.view?.hideProgress()

        // A null or non-2xx response goes to the error display instead; progress is hidden on both
        // the success and the error paths.
        if (response != null && response.isSuccessful) {
            SharedPrefUtils.getInstance().editor?.let {
                it.remove("SimpleAppeal")
                it.commit()
            }
            SharedPrefUtils.getInstance().editor?.let {
                it.remove("fileListKey")
                it.commit()
            }

            SimpleAppealFragment.currentAppeal = SimpleAppeal()

            // Only the folder's direct children are deleted; the folder itself stays for later
            // createFile calls.
            val file = File(storage.getFilePath())
            for (fileChild in file.listFiles()!!) {
                fileChild.delete()
            }

            storage.view?.release()
        } else {
            AppUtils.showError(storage.view, response)
        }
    }

    override fun onError(e: Throwable) {
        AppLogger.logValues(storage, "error $e")
        AppUtils.logError(e, storage.view)

        storage.view?.hideProgress()
    }

}
