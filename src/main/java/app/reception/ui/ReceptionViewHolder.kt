/*
 * Looks up each text field of a reception row once, when the holder is created, so that binding
 * only has to set text.
 */
package app.reception.ui

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import ua.gov.lanrodex.R

/**
 * rootView is public so the adapter can attach the row click listener to it.
 */
class ReceptionViewHolder(val rootView: View) : RecyclerView.ViewHolder(rootView) {
    val dateText: TextView = rootView.findViewById(R.id.tv_agenda_date)
    val durationText: TextView = rootView.findViewById(R.id.tv_agenda_duration)
    val topicText: TextView = rootView.findViewById(R.id.tv_agenda_topic)
    val branchText: TextView = rootView.findViewById(R.id.tv_agenda_pfu_branch)
    val officeText: TextView = rootView.findViewById(R.id.tv_agenda_office)
    val inspectorText: TextView = rootView.findViewById(R.id.tv_agenda_inspector)
    val statusText: TextView = rootView.findViewById(R.id.tv_agenda_status)
}
