/*
 * Handles the send button on the remote-info screen by checking the form and, if nothing failed,
 * sending the contact settings. The phone and email fields are validated only when their agreement
 * checkboxes are ticked; otherwise they are cleared, which later switches that channel off. The
 * shared fragment.hasValidationError flag is reset at the start of each click and read after the
 * field and signer checks. Only then is a MessageInformBody built inside fragment.launch and
 * passed, with the signer's key file and password, to SendMessageInformingCoroutine.
 */
package p.a.a.remoteinfo

import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import androidx.appcompat.widget.AppCompatEditText
import app.main.ViewIds
import app.claim.state.AcskRepository
import app.claim.state.ValidationPatterns
import app.logging.AppLogger
import app.claim.ui2.ViewContract
import common.ui.extensions.CollectionUtils
import common.ui.extensions.showMessage
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import ua.gov.lanrodex.MainActivity
import ua.gov.lanrodex.R
import ua.gov.lanrodex.models.messageinfo.MessageInformBody
import ua.gov.lanrodex.remoteinfo.RemoteInfoFragment

class SendClickListener(val fragment: RemoteInfoFragment) : View.OnClickListener {

    override fun onClick(v: View) {
        // Despite its name, this is the ecp_sign view; it is used here only as the anchor for
        // hiding the keyboard.
        val progress = fragment.view?.findViewById<View?>(ViewIds.ecp_sign)
        progress?.let { CollectionUtils.hideKeyboard(it) }
        // Cleared first so an error from an earlier click cannot block this one.
        fragment.hasValidationError = false
        // An unticked or missing checkbox skips validation and clears the field, so an empty phone
        // later sends isSendSms = false.
        if (fragment.view?.findViewById<CheckBox?>(ViewIds.cb_phone_agreement)?.isChecked == true)
            fragment.validateField(
                fragment.requireView().findViewById(ViewIds.et_phone_number),
                fragment.requireView().findViewById(ViewIds.til_phone_number),
                ValidationPatterns.instance.phonePattern,
                fragment.getString(R.string.wrong_phone_number)
            )
        else
            fragment.view?.findViewById<EditText?>(ViewIds.et_phone_number)?.setText("")
        // Unlike the phone branch, clearing uses requireView(), which throws if the fragment has
        // no view.
        if (fragment.view?.findViewById<CheckBox?>(ViewIds.cb_mail_agreement)?.isChecked == true)
            fragment.validateField(
                fragment.requireView().findViewById(ViewIds.et_mail),
                fragment.requireView().findViewById(ViewIds.til_mail),
                ValidationPatterns.getInstance().emailPattern,
                fragment.getString(R.string.unvalidate_email)
            )
        else
            fragment.requireView().findViewById<AppCompatEditText>(ViewIds.et_mail).setText("")
        // An invalid signer sets the error flag (its own message is shown), so the submit block
        // below is skipped; a form with field errors and a valid signer shows a single summary
        // message instead.
        if (fragment.ecpSigner.hasInputErrors()) {
            fragment.hasValidationError = true
        } else if (fragment.hasValidationError) {
            var message: String = fragment.getString(R.string.all_fields_should_be_correct)
            showMessage(fragment, message)
        }
        // Only submit the notification settings when every field passed validation
        if (!fragment.hasValidationError) {
            // The signer's name, key file and password are read before the coroutine starts and
            // captured for the request.
            val signature = fragment.ecpSigner.acskName
            val file = fragment.ecpSigner.keyFile
            val keyPassword = fragment.ecpSigner.getPassword()
            fragment.launch {
                var presenter: RemoteInfoPresenter? = fragment.presenter
                // With no presenter nothing is sent, and no progress indicator is shown.
                if (presenter != null) {
                    var phone =
                        fragment.requireView().findViewById<AppCompatEditText>(ViewIds.et_phone_number).text.toString()
                    var email =
                        fragment.requireView().findViewById<AppCompatEditText>(ViewIds.et_mail).text.toString()
                    val activity: MainActivity = fragment.getActivity() as MainActivity
                    var view: ViewContract? = presenter.view
                    view?.showProgress()
                    AppLogger.logValues(presenter, "Start sending message info")
                    // The start time is stored on the presenter before the request is built.
                    presenter.startTime = System.currentTimeMillis()
                    // A null signer name is looked up as an empty string, and the address of the
                    // repository entry found becomes body.acsk.
                    val acsk = AcskRepository.findAcskByIssuer(signature ?: "")
                    val body = MessageInformBody()
                    body.acsk = acsk.address
                    var logString: String = "phone: "
                    logString += "$phone. "
                    logString += "Email: $email."
                    AppLogger.logValues(presenter, logString)
                    // Set on every submit, so the settings are always marked as changed, even when
                    // both channels end up off.
                    body.isSendMsgChanged = true
                    // An empty field switches off notifications over that channel
                    if (phone.isNotEmpty()) {
                        body.isSendSms = true
                        body.sendPhone = phone
                    } else {
                        body.isSendSms = false
                        body.sendPhone = null
                    }
                    // For example, an empty email gives isSendEmail = false, isEmailChanged =
                    // false, and both email fields null.
                    if (email.isNotEmpty()) {
                        body.isSendEmail = true
                        // Both the flag and the address are set.
                        body.sendEmail = email
                        body.isEmailChanged = true
                        body.email = email
                    } else {
                        body.isSendEmail = false
                        body.sendEmail = null
                        body.isEmailChanged = false
                        body.email = null
                    }
                    // The send runs in GlobalScope on the main dispatcher, so it is not tied to
                    // the scope of the fragment.launch block that built the body.
                    GlobalScope.launch(Dispatchers.Main) {
                        SendMessageInformingCoroutine(
                            presenter,
                            body,
                            acsk,
                            file,
                            keyPassword,
                            activity
                        ).run(this)
                    }
                }
            }
        }
    }
}
