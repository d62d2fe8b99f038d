/*
 * Moves focus back to codePartThree when the watched field is emptied, with the cursor at the end
 * of its text.
 */
package app.zalritor.watch

import android.text.Editable
import android.text.TextWatcher
import ua.gov.lanrodex.zalritor.ZalriTorFragment

class CodeFieldFirstWatcher(
    val fragment: ZalriTorFragment
) : TextWatcher {

    override fun afterTextChanged(s: Editable) {
        if (s.isEmpty()){
            fragment.codePartThree?.requestFocus()
            // With the cursor at the end, further typing or deleting goes on after the field's
            // last character. A null text gives position 0.
            fragment.codePartThree?.let { field -> field.setSelection(fragment.codePartThree?.text?.length ?: 0) }
        }
    }

    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

    }

    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

    }
}
