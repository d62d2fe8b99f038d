/*
 * Handles a dialog button click by sending the MainActivity to one of two screens, chosen by mode,
 * and then dismissing the dialog.
 */
package unnamed

import android.app.Dialog
import android.view.View
import ua.gov.lanrodex.MainActivity

class DialogButtonListener(private val mode: Int, private val activity: Any?, private val dialog: Any?): View.OnClickListener {

    override fun onClick(view: View?) {
        // Mode 0 opens info main and 1 opens appeal; any other mode throws NullPointerException.
        when(mode) {
            0 -> {
                (activity as MainActivity).navigateToInfoMain()
                (dialog as Dialog).dismiss()
            }

            1 -> {
                (activity as MainActivity).navigateToAppeal()
                (dialog as Dialog).dismiss()
            }

            else -> throw NullPointerException()
        }
    }
}
