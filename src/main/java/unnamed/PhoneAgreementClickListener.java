/*
 * Click handler for RemoteInfoFragment. Mode 0 flips the phone agreement checkbox and shows or
 * hides the phone number field to match, and mode 1 hands off to the fragment's mail visibility
 * update. Every view is looked up through requireView() on each click, so the fragment must have a
 * view when clicked. Any other mode throws NullPointerException.
 */
package unnamed;

import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatEditText;

import app.main.ViewIds;
import com.google.android.material.textfield.TextInputLayout;
import common.ui.extensions.CollectionUtils;

import ua.gov.lanrodex.remoteinfo.RemoteInfoFragment;

public final class PhoneAgreementClickListener implements View.OnClickListener {
    public final int mode;
    public final Object fragment;

    public PhoneAgreementClickListener(int mode, Object fragment) {
        this.mode = mode;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        switch (mode) {
            case 0:
                CheckBox checkBox = (CheckBox) ((RemoteInfoFragment) fragment).requireView().findViewById(ViewIds.cb_phone_agreement);
                // The state read here is the one before this handler's own flip at the end, so a
                // checked box hides the phone field and an unchecked or missing box shows it.
                if (checkBox != null && checkBox.isChecked()) {
                    LinearLayout phoneLayout = (TextInputLayout) ((RemoteInfoFragment) fragment).requireView().findViewById(ViewIds.til_phone_number);
                    if (phoneLayout != null)
                        phoneLayout.setVisibility(View.GONE);
                    AppCompatEditText phoneText = (AppCompatEditText) ((RemoteInfoFragment) fragment).requireView().findViewById(ViewIds.et_phone_number);
                    if (phoneText != null)
                        CollectionUtils.hideKeyboard((View) phoneText);
                } else {
                    LinearLayout phoneLayout = (TextInputLayout) ((RemoteInfoFragment) fragment).requireView().findViewById(ViewIds.til_phone_number);
                    if (phoneLayout != null)
                        phoneLayout.setVisibility(View.VISIBLE);
                    AppCompatEditText phoneText = (AppCompatEditText) ((RemoteInfoFragment) fragment).requireView().findViewById(ViewIds.et_phone_number);
                    if (phoneText != null)
                        CollectionUtils.hideKeyboard(phoneText);
                }
                // The box is flipped only after the visibility change. Example: a box that was
                // checked ends unchecked with the phone field hidden.
                CheckBox checkBox1 = (CheckBox) ((RemoteInfoFragment) fragment).requireView().findViewById(ViewIds.cb_phone_agreement);
                if (checkBox1 != null) {
                    CheckBox checkBox2 = (CheckBox) ((RemoteInfoFragment) fragment).requireView().findViewById(ViewIds.cb_phone_agreement);
                    // Both lookups find the same view, so this sets the box to the opposite of its
                    // current state.
                    checkBox1.setChecked(!(checkBox2 != null ? checkBox2.isChecked() : false));
                }
                break;
            case 1:
                RemoteInfoFragment.updateMailVisibility((RemoteInfoFragment) fragment);
                break;
            default:
                // Any mode other than 0 or 1 throws NullPointerException.
                throw null;
        }
    }
}
