/*
 * Forwards a tapped free slot to the adapter's callback, passing the ScheduleItem and dropping the
 * time label.
 */
package app.appointment.booking

import android.view.View
import ua.gov.lanrodex.models.reception.appointment.schedule.ScheduleItem

class TimeSlotClickListener(
        private val adapter: TimeSlotAdapter,
        private val item: Pair<String, ScheduleItem>
) : View.OnClickListener {

    override fun onClick(v: View?) {
        adapter.clickListener.onResult(item.second)
    }
}
