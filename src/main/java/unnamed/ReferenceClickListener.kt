/*
 * Handles a click on a reference item in one of two modes. Mode 0 logs the reference's id and name
 * through the adapter's docTypeInterface. Mode 1 shows a cancelable dialog with the reference's
 * name as its title and its description from the adapter, then widens the dialog to fit the
 * screen. The adapter supplies the log target, the dialog's host and the description map.
 */
package unnamed

import android.app.Activity
import android.graphics.Point
import android.view.Display
import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.app.AlertDialog
import ua.gov.lanrodex.App
import ua.gov.lanrodex.R
import ua.gov.lanrodex.models.claim.Reference
import app.claim.ui.DismissDialogListener
import app.claim.ui.DocTypeAdapter

class ReferenceClickListener(private val mode: Int, private val presenter: DocTypeAdapter,
                             private val reference: Reference?) : View.OnClickListener {

    override fun onClick(view: View?) {
        when(mode) {
            0 -> {
                // Reference must be non-null here; a null id or name is logged as an empty string.
                presenter.docTypeInterface.log(reference!!.id ?: "", reference.name ?: "")
            }

            1 -> {
                val title: String? = reference?.name
                val activity = presenter.fragmentManager

                if (activity != null) {
                    val builder = AlertDialog.Builder(activity, R.style.AlertDialogStyle)
                    builder.setTitle(title)
                    // The description is looked up by title, so a null name or a missing key
                    // leaves the message null.
                    val description = presenter.descriptions.get(title)

                    builder.setMessage(description)
                    builder.setCancelable(true)
                    builder.setPositiveButton(App.getAppContext().getString(R.string.ok), DismissDialogListener(presenter, title))
                    val alertDialog: AlertDialog = builder.create()
                    alertDialog.show()

                    // The host is cast to Activity to read the display size; without a display,
                    // size stays 0 by 0.
                    val display: Display? = (presenter.fragmentManager as Activity).windowManager?.defaultDisplay;
                    val size = Point();
                    display?.getSize(size);
                    // dialog takes 90% of the screen width
                    val width: Int = (size.x * 0.9).toInt()
                    // Setting the width only after show(): a 1080-pixel display gives a
                    // 972-pixel-wide dialog.
                    alertDialog.window?.setLayout(width, LinearLayout.LayoutParams.WRAP_CONTENT);
                }
            }

            else -> throw NullPointerException()
        }
    }
}
