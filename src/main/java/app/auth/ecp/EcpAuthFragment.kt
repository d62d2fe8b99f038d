/*
 * Handles the ECP registration-confirmation step. handleRegistrationError parses a failed
 * response's error body and, when it carries both a debug code and a reason, opens a confirmation
 * dialog. Accepting the dialog calls confirmRegistration, whose result reaches
 * ConfirmRegistrationCallback on the main thread; on success with the logged-in flag set,
 * MainActivity starts as a fresh task. The presenter's view must be a Fragment hosted by an
 * AppCompatActivity for the dialog to open. govIdUrl is filled by GovIdCallback.
 */
package app.auth.ecp

import android.content.DialogInterface
import android.content.Intent
import android.graphics.Point
import android.os.Bundle
import android.view.WindowManager
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import app.main.core.util.AppUtils
import app.claim.state.SharedPrefUtils
import app.logging.AppLogger
import app.claim.ui2.Presenter
import app.claim.ui2.ViewContract
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.observers.DisposableSingleObserver
import io.reactivex.schedulers.Schedulers
import retrofit2.Response
import ua.gov.lanrodex.App
import ua.gov.lanrodex.MainActivity
import ua.gov.lanrodex.R
import ua.gov.lanrodex.models.govid.GovIdResponse
import java.io.IOException
import java.nio.charset.Charset

class EcpAuthFragment : Presenter<ViewContract>() {


    /**
     * Null until GovIdCallback receives a successful response; a successful response with no body
     * also leaves it null.
     */
    @JvmField var govIdUrl: String? = null

    override fun attach() {
    }

    /* Confirm Registration callback */

    private inner class ConfirmRegistrationCallback : DisposableSingleObserver<Response<Void>>() {
        override fun onSuccess(oResp: Response<Void>) {
            AppLogger.logValues(this, "Confirm Reg. On Success ${oResp?.code()}")
            // apply returns the response itself, so the run branch below runs only for non-2xx
            // responses, not when the logged-in flag is false.
            oResp?.takeIf { it.isSuccessful }?.apply {
                if (SharedPrefUtils.getInstance().getBoolean("IS_LOGED_IN", false)) {
                    view?.apply {
                        val params = Bundle()
                        params.putString("auth_type", "ecp")
                        App.requireAnalytics().logEvent("auth_type", params)
                        (view as Fragment).activity?.startActivity(Intent(App.getAppContext(), MainActivity::class.java).apply { addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK) })
                        (view as Fragment).activity?.overridePendingTransition(0,0)
                        // Records ECP as the auth type, only when a view is attached and the flag
                        // is set.
                        SharedPrefUtils.getInstance().putString("AUTH_TYPE","LOGIN_TYPE_ECP")
                    }
                }

            }
                    ?: run {
                        val errorMessage = AppUtils.getAppUtilsHelper().getErrorMessage(oResp)
                        view?.showMessage(errorMessage, true)
                        AppUtils.getAppUtilsHelper().reportException(Exception(errorMessage))

                    }
            // Reached in every success-callback case, including non-2xx responses and the
            // not-logged-in case.
            view?.hideProgress()
        }

        override fun onError(exc: Throwable) {
            AppLogger.logValues(this, "Confirm Reg. OnError. Error message $exc")
            AppUtils.getAppUtilsHelper().showException(exc, view)
            view?.hideProgress()
        }
    }

    /* Confirm registration */
    fun confirmRegistration(ecpType: String) {
        // Request body: "Code" is the value passed in (the debug code when called from the
        // dialog), and "Agree" is the string "true".
        val vals = HashMap<String, String>()
        AppLogger.logValues(this, "User accepted terms")
        vals["Code"] = ecpType
        vals["Agree"] = true.toString()
        // The request runs on the IO scheduler; results are observed on the main thread because
        // the callback touches the view.
        App.requireComponent().getApi().confirmRegistration(vals)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(ConfirmRegistrationCallback())
    }

    fun showConfirmRegistrationDialog(code: String) {


        // These casts sit outside the try below, so a view that is not a Fragment, or an activity
        // that is not an AppCompatActivity, throws to the caller.
        val parent = (view as Fragment)

        val activity = parent.activity as AppCompatActivity
        try {
            App.requireAnalytics().logEvent("confirm_registration_dialog", null)


            val builder = AlertDialog.Builder(activity, R.style.AlertDialogStyle).apply {
                this.setTitle(App.getAppContext().getString(R.string.confirm_reg_title))
                this.setMessage(App.getAppContext().getString(R.string.confirm_auth_text))
                // Cancelling by back press or an outside tap runs neither button handler.
                this.setCancelable(true)
                this.setPositiveButton(App.getAppContext().getString(R.string.agree_reg),
                        object : DialogInterface.OnClickListener {
                            override fun onClick(di: DialogInterface, i: Int) {
                                di.dismiss()
                                App.requireAnalytics().logEvent("confirm_registration_dialog_accept", null)
                                // The debug code from the error body becomes the "Code" sent to
                                // the server.
                                confirmRegistration(code)
                            }
                        }
                )
                this.setNegativeButton(App.getAppContext().getString(R.string.cancel),
                        object : DialogInterface.OnClickListener {
                            override fun onClick(di: DialogInterface, i: Int) {
                                di.dismiss()
                                view?.hideProgress()
                                App.requireAnalytics().logEvent("confirm_registration_dialog_decline", null)
                            }
                        }
                )
            }
            val dialog = builder.create()
            dialog.show()
            val display = activity.windowManager?.defaultDisplay
            val size = Point()
            display?.getSize(size)
            val width = size.x
            // The dialog takes 90% of the screen width
            try {
                // For example, a display 1080 px wide gives a dialog 972 px wide, with height
                // wrapping its content.
                dialog.window?.setLayout(
                        (width * 0.9).toInt(), WindowManager.LayoutParams.WRAP_CONTENT)
            } catch (e: Exception) {
                AppUtils.getAppUtilsHelper().reportException(e)
                AppLogger.logValues("EcpAuth", "showConfirmRegistrationDialog $e")
            }

        } catch (e: Exception) {
            AppUtils.getAppUtilsHelper().reportException(e)
            AppLogger.logValues("EcpAuth", "showConfirmRegistrationDialog $e")

        }


    }

    /**
     * Reads the error body as UTF-8 text (an empty string when there is none), parses it into a
     * map and takes "Debug" as the code, "Code" as the reason and "Message" as the text,
     * defaulting to "Error". The message is always shown; the dialog opens only when both code and
     * reason are non-empty. IllegalStateException and IOException are reported and swallowed, so
     * in those cases no message may appear.
     */
    fun handleRegistrationError(oResp: Response<GovIdResponse>?) {
        try {
            val errorBody = oResp?.errorBody()?.bytes()
            val errorBodyString = if (errorBody != null) {
                String(errorBody, Charset.forName("UTF-8"))
            } else {
                ""
            }
            val errorMap = AppUtils.getAppUtilsHelper().parseErrorMap(errorBodyString)
            val code = errorMap["Debug"] ?: ""
            val reason = errorMap["Code"] ?: ""
            val message = errorMap["Message"] ?: "Error"
            AppLogger.logValues(this, "Check reg error string $errorBodyString")
            AppLogger.logValues(this, "Check reg debug code $code")
            view?.showMessage(message)
            // For example, a body with both Debug and Code shows the message and then the dialog;
            // a body with Debug only shows just the message.
            if (code.isNotEmpty() && reason.isNotEmpty()) {
                showConfirmRegistrationDialog(code)
            }
        } catch (ex: IllegalStateException) {
            AppUtils.getAppUtilsHelper().reportException(ex)
        } catch (ex: IOException) {
            AppUtils.getAppUtilsHelper().reportException(ex)
        }
    }


}
