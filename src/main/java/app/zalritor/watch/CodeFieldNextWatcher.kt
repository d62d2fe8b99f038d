/*
 * Moves focus forward to codePartTwo once the watched field holds at least partLength characters.
 * It never moves focus back, even when the field is emptied.
 */
package app.zalritor.watch

import android.text.Editable
import android.text.TextWatcher
import ua.gov.lanrodex.zalritor.ZalriTorFragment

class CodeFieldNextWatcher(
    val fragment: ZalriTorFragment
) : TextWatcher {

    override fun afterTextChanged(s: Editable) {
        if (s.length >= fragment.partLength) {
            fragment.codePartTwo?.requestFocus()
        }
    }

    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

    }

    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

    }
}
