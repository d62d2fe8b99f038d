/*
 * Checks a field on every keystroke against a list of patterns and sets or clears the layout
 * error. Empty text is decided by allowEmpty first. Non-empty text fails only when no pattern
 * finds a match.
 */
package p.a.a.w.validation

import android.text.Editable
import android.text.TextWatcher
import androidx.appcompat.widget.AppCompatEditText
import com.google.android.material.textfield.TextInputLayout
import java.util.ArrayList
import java.util.regex.Pattern

class PatternListWatcher(
    private val editText: AppCompatEditText?,
    private val layout: TextInputLayout?,
    private val patternList: ArrayList<Pattern>,
    private val message: String,
    private val allowEmpty: Boolean = false
) : TextWatcher {
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        // Empty input returns early, so the pattern list is never consulted: the error is cleared
        // when allowEmpty is true and set to message when it is false.
        if (allowEmpty && s.toString().isEmpty()) {
            layout?.error = ""
            return
        } else if (!allowEmpty && s.toString().isEmpty()) {
            layout?.error = message
            return
        }
        // show the error only when none of the patterns matches
        if (patternList.isNotEmpty() && patternList.none { p -> p.matcher(editText?.text).find() })
            // Uses find(), so a match anywhere in the text is enough. An empty patternList always
            // clears the error. For example, with patterns for letters and digits, "ab1" passes
            // because at least one of them matches.
            layout?.error = message
        else
            layout?.error = ""


    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

    }

    override fun afterTextChanged(s: Editable?) {

    }
}
