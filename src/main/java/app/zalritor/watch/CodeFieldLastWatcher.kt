/*
 * Moves focus between the code fields as the watched field fills or empties. A full field sends
 * focus to codePartFour, and an empty field sends it back to codePartTwo.
 */
package app.zalritor.watch

import android.text.Editable
import android.text.TextWatcher
import ua.gov.lanrodex.zalritor.ZalriTorFragment

class CodeFieldLastWatcher(
    val fragment: ZalriTorFragment
) : TextWatcher {

    override fun afterTextChanged(s: Editable) {
        // The check is >=, so pasted text longer than partLength also moves on; if partLength were
        // 4, the fourth character moves focus forward.
        if (s.length >= fragment.partLength)
            fragment.codePartFour?.requestFocus()
        else
            if (s.isEmpty()) {
                fragment.codePartTwo?.requestFocus()
                // The cursor is placed at the end of codePartTwo so backspace keeps deleting from
                // its last character.
                fragment.codePartTwo?.let { field -> field.setSelection(fragment.codePartTwo?.text?.length ?: 0) }
            }

    }

    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

    }

    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

    }
}
