/*
 * Clears or re-shows the field error on each keystroke by handing the watched field and its layout
 * to ClaimFormBase.validateNotEmpty.
 */
package p.a.a.w.validation

import android.text.Editable
import android.text.TextWatcher
import androidx.appcompat.widget.AppCompatEditText
import app.claim.files.ClaimFormBase
import com.google.android.material.textfield.TextInputLayout

class ClearErrorWatcher(
    private val editText: AppCompatEditText?,
    private val layout: TextInputLayout?
) : TextWatcher {
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        ClaimFormBase.validateNotEmpty(editText, layout)
    }

    /**
     * Left empty because the check runs in onTextChanged.
     */
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

    }

    override fun afterTextChanged(s: Editable?) {

    }
}
