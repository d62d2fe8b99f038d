/*
 * Limits a field to digits and inserts one dash after the eighth digit. beforeTextChanged records
 * whether a single-character deletion is landing on the dash. afterTextChanged then removes the
 * neighbouring digit as well and rebuilds the text. onTextChanged validates against regex on each
 * change. The updating flag ties these callbacks together, because rewriting the Editable fires
 * the watcher again.
 */
package p.a.a.w.validation

import android.text.Editable
import android.text.Selection
import android.text.TextWatcher
import androidx.appcompat.widget.AppCompatEditText
import app.claim.files.ClaimFormBase
import com.google.android.material.textfield.TextInputLayout
import java.util.regex.Pattern

class ValidatingMaskWatcher(
    private val editText: AppCompatEditText,
    private val layout: TextInputLayout?,
    private val regex: Pattern,
    private val errorMessage: String
) : TextWatcher {

    /**
     * Set while afterTextChanged rewrites the text. The nested callbacks return early instead of
     * recursing or reformatting half-built text.
     */
    private var updating: Boolean = false
    /**
     * deleting, cursorPosition and backspaceAtDash are written by beforeTextChanged and read by
     * the next afterTextChanged.
     */
    private var deleting: Boolean = false
    private var cursorPosition: Int = 0
    private var backspaceAtDash: Boolean = false

    override fun afterTextChanged(text: Editable) {
        // return on update
        if (updating) {
            return
        }

        updating = true

        // Because the dash is rebuilt from the digits, deleting only the dash would change
        // nothing. So the digit next to it goes too. Example: "12345678-9" with backspace after
        // the dash leaves "123456789". delete(7,8) removes the '8', which gives "12345679" and
        // then "12345679-". A forward delete at index 8 instead removes the '9'.
        if (deleting && cursorPosition > 0) {
            if (backspaceAtDash) {
                if (cursorPosition - 1 < text.length) {
                    text.delete(cursorPosition - 1, cursorPosition)
                }
            } else {
                if (cursorPosition < text.length) {
                    text.delete(cursorPosition, cursorPosition + 1)
                }
            }
        }

        // Every non-digit is dropped, including the old dash and any pasted separators.
        val str = StringBuilder()
        text.forEach { ch ->
            if (Character.isDigit(ch)) {
                str.append(ch)
            }
        }

        // keep only digits and insert a dash after the eighth one
        if (str.length > 7) {
            // For example, the digits "123456789" become "12345678-9". Exactly eight digits give
            // "12345678-" with nothing after the dash.
            val res =
                "${str.subSequence(0, 8)}-${str.subSequence(8, str.length)}"
            text.clear()
            text.append(res)
        } else {
            text.clear()
            text.append(str)
        }

        // Reset only after the clear and append, which fire their own callbacks while the flag is
        // still true.
        updating = false
    }

    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
        // return on update
        if (updating) {
            return
        }
        val selectionStart: Int = Selection.getSelectionStart(s)
        val selectionEnd: Int = Selection.getSelectionEnd(s)

        // if deleting a character on a dash, remove the adjacent character
        if (s.length > 1 // Can delete another character
            && count == 1 // Deleting only one character
            && after == 0 // Deleting
            && s[start] == '-' // a dash is being deleted
            && selectionStart == selectionEnd
        ) { // no selection
            deleting = true
            cursorPosition = start
            // A caret right after the dash means backspace, so the digit before it is removed.
            // Otherwise it is a forward delete, which removes the digit after it.
            backspaceAtDash = selectionStart == start + 1
        } else {
            deleting = false
        }
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        // This has no updating guard, so it also runs for the intermediate edits made inside
        // afterTextChanged. Empty text always ends with the error cleared.
        ClaimFormBase.validatePattern(editText, layout, regex, errorMessage)
        if (s.toString().isEmpty()) {
            layout?.error = ""
        }
    }
}
