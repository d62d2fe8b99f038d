/*
 * Takes the outcome of a sign-and-encrypt step and, if it succeeded, sends the encrypted data with
 * the login and ACSK address to the API, handling the reply on the main thread. A successful HTTP
 * reply logs a timed analytics event and shows a dialog with two buttons. An unsuccessful reply
 * logs the code and server message and shows the error on the view. A transport error is shown and
 * reported. A null or failed result skips the request, reports an exception and shows its text or
 * a default message.
 */
package p.a.a.remoteinfo

import android.os.Bundle
import android.widget.Button
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.observers.DisposableSingleObserver
import io.reactivex.schedulers.Schedulers
import retrofit2.Response
import ua.gov.lanrodex.App
import ua.gov.lanrodex.MainActivity
import ua.gov.lanrodex.R
import app.auth.ecp.EcpAuth
import ua.gov.lanrodex.models.auth.Acsk
import ua.gov.lanrodex.models.messageinfo.MessageInformingQuery
import ua.gov.lanrodex.models.messageinfo.MessageInformingResponse
import app.claim.core.state.AppUtils
import app.logging.AppLogger
import app.claim.ui2.Presenter
import app.claim.ui2.ViewContract
import unnamed.DialogButtonListener

class RemoteInfoPresenter : Presenter<ViewContract>() {

    /**
     * Start of the timed operation in epoch milliseconds; nothing here sets it, so callers must
     * assign it before sendQuery or every logged duration is counted from zero.
     */
    @JvmField
    internal var startTime = 0L

    /**
     * Read by SendMessageInformingCoroutine; when null, that coroutine passes a null result to
     * sendQuery, which then takes the failure path.
     */
    @JvmField
    internal var endUser: EcpAuth? = null

    @JvmField
    internal var response: MessageInformingResponse? = null
    private val login = "YOUR_LOGIN"

    /**
     * result is (success, payload): the payload is the enveloped data when first is true,
     * otherwise an error text.
     */
    fun sendQuery(result: Pair<Boolean, String>?, acsk: Acsk, activity: MainActivity?) {

        if (result != null && result.first) {

            val query = MessageInformingQuery()
            query.login = login
            query.acskAddress = acsk.address
            query.cryptData = result.second

            // The request runs on the IO scheduler and callbacks return on the main thread, which
            // the dialog and view calls need.
            App.requireComponent().apiService()
                .setupPkiProfile(query)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : DisposableSingleObserver<Response<Void>>() {

                    override fun onSuccess(response: Response<Void>) {

                        // Measures signing plus the network round trip, e.g. startTime 1000 and
                        // completion at 3500 gives 2500.
                        val duration = System.currentTimeMillis() - startTime
                        AppLogger.logValues(this@RemoteInfoPresenter, "Remote Info query completed in $duration. Server response ${response?.code()}")

                        view?.hideProgress()
                        // isSuccessful covers 2xx codes; any other code, e.g. 400, goes to the
                        // else branch with the server's error message.
                        if (response != null && response.isSuccessful) {

                            val bundle = Bundle()
                            bundle.putString("digital_doc_success_time", duration.toString())
                            App.requireAnalytics().logEvent("digital_doc_success", bundle)

                            // The dialog needs an activity context; with a null activity the
                            // success is still logged but nothing is shown.
                            if (activity != null) {
                                val dialog = android.app.Dialog(activity, R.style.AlertDialogStyle)
                                dialog.setContentView(R.layout.claim_dialog_layout)

                                val btnOk = dialog.findViewById<Button>(R.id.btn_ok)
                                // Each button gets its own index, 0 for OK and 1 for the appeals
                                // button, passed with the activity and dialog to
                                // DialogButtonListener.
                                btnOk.setOnClickListener(DialogButtonListener(0, activity, dialog))

                                val btnNavToAppeals = dialog.findViewById<Button>(R.id.btn_navigate_to_appeals)
                                btnNavToAppeals.setOnClickListener(DialogButtonListener(1, activity, dialog))

                                // Back presses and outside taps do not dismiss this dialog.
                                dialog.setCancelable(false)
                                dialog.show()
                            }
                        } else {
                            val message = AppUtils.helper.getErrorMessage(response)
                            val bundle = Bundle()
                            // Combines code and message, e.g. "404. Not found".
                            bundle.putString("digital_doc_not_success", "${response?.code()}. $message")
                            bundle.putString("digital_doc_not_success_time", duration.toString())
                            App.requireAnalytics().logEvent("digital_doc_not_success", bundle)
                            AppUtils.helper.showResponseError(view, response)
                            view?.showMessage(message, true)
                        }

                    }

                    // Transport or parsing failures arrive here instead of onSuccess, so no
                    // analytics event is logged for them.
                    override fun onError(throwable: Throwable) {

                        val duration = System.currentTimeMillis() - startTime
                        AppLogger.logValues(this@RemoteInfoPresenter, "Remote Info query completed with error in $duration. Error: $throwable")

                        view?.hideProgress()
                        AppUtils.helper.showError(throwable, view)
                        AppUtils.helper.reportException(throwable)
                    }
                })

            // Stops the failure handling below from running after a successful encryption.
            return
        }

        val duration = System.currentTimeMillis() - startTime
        AppLogger.logValues(this@RemoteInfoPresenter, "Remote Info IIT error in $duration. Encrypt ${result?.second}")

        // With a null result the exception message is the text "null".
        AppUtils.helper.reportException(java.lang.Exception(result?.second.toString()))
        view?.hideProgress()
        view?.let {
			// The default string is used only when result is null; a failed result shows its own
			// text.
			val message = result?.second ?: App.getAppContext().getString(R.string.error_message)
			it.showMessage(message)
		}
    }


    /**
     * Drops any earlier response whenever a view attaches.
     */
    override fun attach() {
        response = null
    }
}
