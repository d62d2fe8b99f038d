/*
 * Handles taps on the second claim step: opening the birth-date picker and toggling the SMS and
 * e-mail agreement rows. Each instance is bound to one kind and looks up every view from the
 * fragment again on each tap; it ignores the tapped view passed to onClick.
 */
package ua.gov.lanrodex.claims.claim

import android.view.View
import android.widget.CheckBox
import androidx.appcompat.widget.AppCompatEditText
import com.google.android.material.textfield.TextInputLayout
import common.ui.extensions.CollectionUtils
import app.main.ViewIds

// kind 0 opens the birth date picker, 1 toggles the SMS agreement, 2 toggles the e-mail agreement
class StepTwoFragmentClickListener(private val kind: Int, private val fragment: StepTwoFragment): View.OnClickListener {

        /**
         * When the fragment has no view, every lookup returns null and kinds 1 and 2 do nothing,
         * while kind 0 still calls showDatePicker with null views.
         */
        override fun onClick(view: View) {
                // Any kind other than 0, 1 or 2 throws NullPointerException when tapped, not when
                // the listener is built.
                when(kind) {
                        0 -> {
                                fragment.showDatePicker(
                                        fragment.view?.findViewById(ViewIds.et_date_of_birth),
                                        app.claim.files.ClaimFormBase.birthDate,
                                        fragment.view?.findViewById(ViewIds.til_date_of_birth))
                        }

                        // The branch is chosen from the box's state before the flip below: a
                        // ticked box hides the phone input and its keyboard, and an unticked one
                        // shows them. Example: with the box unticked, a tap shows the input with
                        // its keyboard and the box becomes ticked.
                        1 -> {
                                val checkBox: CheckBox? = fragment.view?.findViewById(ViewIds.cb_phone_agreement)
                                if (checkBox != null && checkBox.isChecked) {
                                        val textInputLayout: TextInputLayout? = fragment.view?.findViewById(ViewIds.til_phone_number)
                                        if (textInputLayout != null) {
                                                textInputLayout.visibility = View.GONE
                                        }
                                        val phoneNumber: AppCompatEditText? = fragment.view?.findViewById(ViewIds.et_phone_number)
                                        if (phoneNumber != null) {
                                                CollectionUtils.hideKeyboard(phoneNumber)
                                        }
                                } else {
                                        val textInputLayout: TextInputLayout? = fragment.view?.findViewById(ViewIds.til_phone_number)
                                        if (textInputLayout != null) {
                                                textInputLayout.visibility = View.VISIBLE
                                        }
                                        val phoneNumber: AppCompatEditText? = fragment.view?.findViewById(ViewIds.et_phone_number)
                                        if (phoneNumber != null) {
                                                CollectionUtils.showKeyboard(phoneNumber)
                                        }
                                }
                                // The flip comes last so that the check above sees the old state;
                                // prepareData later reads the new state into xhassmsinform.
                                checkBox?.isChecked?.not()?.let{
                                        checkBox?.isChecked = it
                                }
                        }

                        // The same toggle as kind 1, for the e-mail row, input and keyboard;
                        // prepareData maps its final state to xhasemailinform.
                        2 -> {
                                val checkBox: CheckBox? = fragment.view?.findViewById(ViewIds.cb_mail_agreement)
                                if (checkBox != null && checkBox.isChecked) {
                                        val textInputLayout: TextInputLayout? = fragment.view?.findViewById(ViewIds.til_mail)
                                        if (textInputLayout != null) {
                                                textInputLayout.visibility = View.GONE
                                        }
                                        val mail: AppCompatEditText? = fragment.view?.findViewById(ViewIds.et_mail)
                                        if (mail != null) {
                                                CollectionUtils.hideKeyboard(mail)
                                        }
                                } else {
                                        val textInputLayout: TextInputLayout? = fragment.view?.findViewById(ViewIds.til_mail)
                                        if (textInputLayout != null) {
                                                textInputLayout.visibility = View.VISIBLE
                                        }
                                        val mail: AppCompatEditText? = fragment.view?.findViewById(ViewIds.et_mail)
                                        if (mail != null) {
                                                CollectionUtils.showKeyboard(mail)
                                        }
                                }
                                checkBox?.isChecked?.not()?.let{
                                        checkBox?.isChecked = it
                                }
                        }
                        else -> throw NullPointerException()
                }
        }
}
