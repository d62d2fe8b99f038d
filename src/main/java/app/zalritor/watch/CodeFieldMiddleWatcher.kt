/*
 * Moves focus between the code fields as the watched field fills or empties. A full field moves
 * focus to codePartThree, and an empty field moves it back to codePartOne.
 */
package app.zalritor.watch

import android.text.Editable
import android.text.TextWatcher
import ua.gov.lanrodex.zalritor.ZalriTorFragment

class CodeFieldMiddleWatcher(
    val fragment: ZalriTorFragment
) : TextWatcher {

    override fun afterTextChanged(s: Editable) {
        // If partLength were 4, typing the fourth character or pasting five moves focus to
        // codePartThree.
        if (s.length >= fragment.partLength)
            fragment.codePartThree?.requestFocus()
        else
            if (s.isEmpty()) {
                fragment.codePartOne?.requestFocus()
                // The cursor goes to the end of codePartOne, or to 0 when its text is null.
                fragment.codePartOne?.let { field -> field.setSelection(fragment.codePartOne?.text?.length ?: 0) }
            }

    }

    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

    }

    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

    }
}
