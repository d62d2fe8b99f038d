/*
 * Click handler for slots that cannot be picked; it only shows the occupied-slot message on the
 * adapter's view.
 */
package app.appointment.booking

import android.view.View
import common.ui.extensions.showMessage
import ua.gov.lanrodex.App
import ua.gov.lanrodex.R

class OccupiedSlotClickListener(private val adapter: TimeSlotAdapter) : View.OnClickListener {
    override fun onClick(v: View?) {
        showMessage(adapter.view, App.getContext().getString(R.string.occupied_ticket))
    }
}
