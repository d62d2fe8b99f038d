/*
 * Caches the three text views of one address row, the type and two address lines, looked up once
 * per created holder.
 */
package app.profile.ui

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import ua.gov.lanrodex.R

class AddressViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    val typeView: TextView = view.findViewById(R.id.tv_tv_address_type_value)
    val addressLine0View: TextView = view.findViewById(R.id.tv_address_line_0)
    val addressLine1View: TextView = view.findViewById(R.id.tv_address_line_1)
}
