/*
 * Caches the title and value text views of one inflated row, so binding skips repeated view
 * lookups.
 */
package app.pension.ui

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import ua.gov.lanrodex.R

class DebitViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    val titleView: TextView = view.findViewById(R.id.tv_component_title)
    val valueView: TextView = view.findViewById(R.id.tv_component_value)
}
