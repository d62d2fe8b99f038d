/*
 * Takes the outcomes of signing the claim JSON and signing its files, and only when both succeeded
 * builds a SignedClaim and sends it on an IO thread, handling the reply on the main thread. A
 * successful reply clears the stored file list and user model and deletes the local claim files. A
 * failed reply, a network error or a failed signing step hides progress, shows an error and
 * reports it.
 */
package app.claim.dictionary

import app.auth.ecp.EcpAuth
import app.claim.state.AppUtils
import app.claim.state.SharedPrefUtils
import app.logging.AppLogger
import app.claim.ui2.Presenter
import app.claim.ui2.ViewContract
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.observers.DisposableSingleObserver
import io.reactivex.schedulers.Schedulers
import retrofit2.Response
import ua.gov.lanrodex.App
import ua.gov.lanrodex.R
import ua.gov.lanrodex.models.claim.ClaimFile
import ua.gov.lanrodex.models.claim.SignedClaim
import java.io.File
import java.util.ArrayList

class ClaimSigner : Presenter<ViewContract>() {

	var repository: EcpAuth? = null
	/**
	 * Epoch milliseconds that callers set before submitClaim; both callbacks subtract it from the
	 * current time, so if it is left at 0 the logged duration is the full epoch time.
	 */
	var startTime: Long = 0

	fun submitClaim(
		signedData: Pair<Boolean, String>?,
		claimFiles: Pair<Boolean, ArrayList<ClaimFile>?>?
	) {

		// A null pair or a false first flag means JSON signing failed, which falls through to the
		// last else branch.
		if (signedData != null && signedData.first) {

			if (claimFiles != null && claimFiles.first) {

				// SIGNED ENTITY JSON
				val signedClaim = SignedClaim()
				signedClaim.appealType = "RZO_FORM"
				signedClaim.sign = signedData.second
				// Stays null when the file pair carries no list.
				signedClaim.docsList = claimFiles.second

				AppLogger.logValues(this, "File list size = ${claimFiles.second?.size}")

				// Work runs on the IO scheduler and callbacks on the main thread, so the view is
				// touched only on the main thread.
				App.dagger.createStorage().sendSignedClaim(signedClaim)
					.subscribeOn(Schedulers.io())
					.observeOn(AndroidSchedulers.mainThread())
					.subscribe(object : DisposableSingleObserver<Response<Void>>() {
						override fun onSuccess(t: Response<Void>) {
							val serviceTime = System.currentTimeMillis() - startTime
							AppLogger.logValues(
								this@ClaimSigner, "Digital Doc query completed in $serviceTime." +
										" Server response ${t.code()}"
							)
							view?.hideProgress()
							// Non-2xx replies also arrive in onSuccess, so isSuccessful decides
							// between cleanup and showing the error.
							if (t.isSuccessful) {
								view?.release()

								// The stored file list and user model are removed so the next form
								// starts empty, and each commit writes synchronously. The file list
								// is stored under the FILES_SP_KEY prefix.
								val keyList = "FILES_SP_KEY" + BaseFormFragment.fileListKey
								val filePrefs = SharedPrefUtils.get()
								filePrefs.editor?.remove(keyList)
								filePrefs.editor?.commit()

								val userKey = BaseFormFragment.userModelKey
								val userPrefs = SharedPrefUtils.get()
								userPrefs.editor?.remove(userKey)
								userPrefs.editor?.commit()

								val path = ChangeUserDataPaths().getDirectory()
								// Only direct children are deleted; listFiles returns null when
								// the path is not a directory, and then nothing is removed.
								File(path).listFiles()?.forEach { file ->
									file.delete()
								}
								BaseFormFragment.claimFile?.path?.let { File(it).delete() }

								// Cleared so a later form does not pick up the already-sent claim
								// file.
								BaseFormFragment.claimFile = null
							} else {
								AppUtils.showError(view, t)
							}
						}

						override fun onError(e: Throwable) {
							val serviceTime = System.currentTimeMillis() - startTime
							AppLogger.logValues(
								this@ClaimSigner,
								"Digital Doc query completed with error in $serviceTime. Error: $e"
							)
							view?.hideProgress()
							AppUtils.showError(e, view)
							AppUtils.reportException(e)
						}
					})
			} else {
				view?.hideProgress()
				val errorMes = App.getAppContext().getString(R.string.claim_error_during_file_signing)
				view?.showMessage(errorMes)
				AppUtils.report(Exception(errorMes))
			}
		} else {
			view?.hideProgress()
			val errorMes = App.getAppContext().getString(R.string.claim_error_during_json_signing)
			view?.showMessage(errorMes)
			AppUtils.report(Exception(errorMes))
		}
	}

	override fun attach() {}
}
