/*
 * Runs ClaimFormBase.validatePattern on every keystroke. When allowEmpty is true, it then clears
 * the error again for empty text.
 */
package p.a.a.w.validation

import android.text.Editable
import android.text.TextWatcher
import androidx.appcompat.widget.AppCompatEditText
import app.claim.files.ClaimFormBase
import com.google.android.material.textfield.TextInputLayout
import java.util.regex.Pattern

class PatternWatcher(
    private val editText: AppCompatEditText?,
    private val layout: TextInputLayout?,
    private val pattern: Pattern,
    private val message: String,
    private val allowEmpty: Boolean = false
) : TextWatcher {
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        ClaimFormBase.validatePattern(editText, layout, pattern, message)
        // This must run after validatePattern so that it overrides whatever error that call set.
        // Without it, an optional empty field would keep showing message.
        if (allowEmpty && s.toString().isEmpty())
            layout?.error = ""

    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

    }

    override fun afterTextChanged(s: Editable?) {

    }
}
