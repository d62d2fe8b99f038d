/*
 * Dialog button listener that closes the dialog whichever button was pressed.
 */
package app.claim.ui

import android.content.DialogInterface

class DismissDialogListener(val adapter: DocTypeAdapter, url: String?) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }
}
