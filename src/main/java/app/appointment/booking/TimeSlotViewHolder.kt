/*
 * Holds one time TextView; textView and timeView name the same object.
 */
package app.appointment.booking

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

class TimeSlotViewHolder(val textView: TextView) : RecyclerView.ViewHolder(textView) {
    val timeView = textView
}
