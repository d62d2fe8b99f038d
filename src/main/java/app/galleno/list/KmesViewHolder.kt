/*
 * Looks up the three text views of a kmes_item row once: date, type and rEQEDRPOU. KmesAdapter can
 * then bind rows without repeated findViewById calls.
 */
package app.galleno.list

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import ua.gov.lanrodex.R

class KmesViewHolder(v: View): RecyclerView.ViewHolder(v) {
	val dateView = v.findViewById<TextView>(R.id.tv_kmes_date)
	val typeView = v.findViewById<TextView>(R.id.tv_kmes_type)
	val edrpouView = v.findViewById<TextView>(R.id.tv_kmes_edrpou)
}
