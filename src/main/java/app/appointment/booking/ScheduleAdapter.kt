/*
 * Shows one card per schedule date, each holding a nested grid of bookable time slots. For each
 * date it flattens the slots of every group into pairs of time label and item. It hands these
 * pairs to a new TimeSlotAdapter, passing clickListener and view through so that slot taps reach
 * the caller. The width of the grid comes from spanCount.
 */
package app.appointment.booking

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.claim.state.AppUtils
import app.claim.state.ItemClickCallback
import app.claim.ui2.ViewContract
import ua.gov.lanrodex.App
import ua.gov.lanrodex.R
import ua.gov.lanrodex.models.reception.appointment.schedule.ScheduleItem
import ua.gov.lanrodex.models.reception.appointment.schedule.ScheduleResponse

class ScheduleAdapter(
        private val items: List<ScheduleResponse>?,
        private val clickListener: ItemClickCallback<ScheduleItem>,
        private val view: ViewContract,
        private val spanCount: Int)
    : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * A null list shows no rows.
     */
    override fun getItemCount() = items?.size ?: 0

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because onCreateViewHolder only creates ScheduleItemViewHolder.
        val holder = holder as ScheduleItemViewHolder

        val responseItem = items?.get(position)

        var room: String? = null
        var inspector: String? = null
        val timeList = ArrayList<Pair<String, ScheduleItem>>()
        // Each group overwrites inspector and room, so the card shows the last group's values
        // while slots from all groups are collected. Null groups and null slots are skipped.
        responseItem?.
                items?.
                forEach {
                    inspector = it?.inspectorName
                    room = it?.room
                    it?.
                            items?.
                            forEach{
                                if (it != null) timeList.add(Pair(AppUtils.helper.formatTime(it.startDt), it))
                            }
                }
        // Dots become slashes, so "1.2.3" is shown as "1/2/3".
        holder.dateView.text = responseItem?.dateStr?.replace(".", "/")
        AppUtils.helper.setTextOrHide(inspector, holder.inspectorLayout, holder.inspectorView)
        AppUtils.helper.setTextOrHide(room, holder.officeLayout, holder.officeView)

        // A fresh layout manager and adapter are set on every bind; without them, a recycled
        // holder would keep the previous date's slots.
        holder.timeRecyclerView.layoutManager = GridLayoutManager(App.getContext(), spanCount)
        holder.timeRecyclerView.adapter = TimeSlotAdapter(timeList, clickListener, view)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return ScheduleItemViewHolder(
                LayoutInflater.from(parent.context).inflate(
                        R.layout.reception_appointment_schedule_item,
                        parent,
                        false
                )
        )
    }
}
