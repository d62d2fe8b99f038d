/*
 * Binds a list of (time label, schedule item) pairs to bold, fixed-width text cells, one cell per
 * slot. Each cell's background and click handler follow the item's status id. Only status 1 gets a
 * handler that reports the item to the supplied callback; every other status gets one that shows
 * the occupied message on the given view. The companion converts the cell sizes from dp once and
 * exposes them so the schedule screen can lay out the list.
 */
package app.appointment.booking

import android.graphics.Typeface
import android.view.Gravity
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.core.main.state.AppUtils
import app.claim.state.ItemClickCallback
import app.claim.ui2.ViewContract
import ua.gov.lanrodex.App
import ua.gov.lanrodex.R
import ua.gov.lanrodex.models.reception.appointment.schedule.ScheduleItem

class TimeSlotAdapter(
        private val timeList: ArrayList<Pair<String, ScheduleItem>>,
        val clickListener: ItemClickCallback<ScheduleItem>,
        val view: ViewContract
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val freeStatusId = 1
    private val textPadding = AppUtils.helper.dpToPx(12f)

    override fun getItemCount(): Int = timeList.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        // The cast always holds because onCreateViewHolder only creates TimeSlotViewHolder.
        val vHolder = holder as TimeSlotViewHolder
        val item = timeList[position]

        vHolder.timeView.text = item.first

        // A null status is treated like any non-free one: it gets the occupied handler and, below,
        // the occupied-by-you background.
        val stateId = item.second?.statusId
        // Only free slots can be picked
        if (stateId == null || stateId != freeStatusId) {
            vHolder.timeView.setOnClickListener(OccupiedSlotClickListener(this))
        } else {
            vHolder.timeView.setOnClickListener(TimeSlotClickListener(this, item))
        }

        val timeView = vHolder.timeView
        // Example: status 2 draws schedule_occupied, while status 3, 7 or null all draw
        // schedule_occupied_by_you.
        timeView.background = when (stateId) {
            1 -> ContextCompat.getDrawable(App.getContext(), R.drawable.schedule_free)
            2 -> ContextCompat.getDrawable(App.getContext(), R.drawable.schedule_occupied)
            3 -> ContextCompat.getDrawable(App.getContext(), R.drawable.schedule_occupied_by_you)
            else -> ContextCompat.getDrawable(App.getContext(), R.drawable.schedule_occupied_by_you)
        }
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val timeView = TextView(parent.context)

        // Every cell is 72 dp wide whatever its label; only the height follows the text.
        val layoutParams = LinearLayout.LayoutParams(CELL_WIDTH, LinearLayout.LayoutParams.WRAP_CONTENT)
        layoutParams.gravity = Gravity.CENTER

        layoutParams.setMargins(CELL_MARGIN, CELL_MARGIN, CELL_MARGIN, CELL_MARGIN)
        timeView.layoutParams = layoutParams
        timeView.typeface = Typeface.DEFAULT_BOLD
        timeView.gravity = Gravity.CENTER
        timeView.setPadding(textPadding, textPadding, textPadding, textPadding)
        timeView.setTextColor(ContextCompat.getColor(App.getContext(), R.color.white_text_color))

        return TimeSlotViewHolder(timeView)
    }

    companion object {
        val CELL_WIDTH = AppUtils.helper.dpToPx(72f)
        val CELL_MARGIN = AppUtils.helper.dpToPx(6f)
        val CELL_PADDING = AppUtils.helper.dpToPx(8f)
        val CELL_SPACING = AppUtils.helper.dpToPx(8f)

        // The sizes above under the names the schedule screen asks for.
        fun horizontalPadding() = CELL_PADDING

        fun listMargin() = CELL_SPACING

        fun itemWidth() = CELL_WIDTH

        fun itemMargin() = CELL_MARGIN
    }
}
