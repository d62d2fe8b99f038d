/*
 * Keeps an accordion header's title, working-days text and arrow image. It also exposes the root
 * view, which ExperienceAdapter uses as the tap target that expands or collapses the section.
 */
package app.insurance.experience

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import ua.gov.lanrodex.R

class HeaderViewHolder(val rootView:View) : RecyclerView.ViewHolder(rootView) {
	val titleView=rootView.findViewById<TextView>(R.id.tvTitle)
	val workingDaysView=rootView.findViewById<TextView>(R.id.tv_working_days)
	val arrowView=rootView.findViewById<ImageView>(R.id.img_arrow)

}
