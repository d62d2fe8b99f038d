/*
 * One collapsible section of an accordion list. The header shows titlePair, and the rows come from
 * list, each a month name and a working-days text. Month rows count only while expanded, so a
 * collapsed section shows just its header. Tapping the header flips expanded, swaps the arrow icon
 * and calls notifyDataSetChanged on the sectionAdapter passed in. That adapter's redraw is what
 * makes the rows appear or vanish.
 */
package app.insurance.experience

import android.graphics.PorterDuff
import android.view.View
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.claim.state.adapter.SalaryAdapter
import app.claim.state.adapter.SectionAdapterConfig
import app.claim.state.adapter.SectionAdapter
import ua.gov.lanrodex.App
import ua.gov.lanrodex.R

class ExperienceAdapter(private val titlePair: Pair<String, String>, private val list: List<Pair<String, String>>, private val sectionAdapter:SalaryAdapter) :
	SectionAdapter(SectionAdapterConfig.builder().itemLayout(R.layout.insurance_exp_accordeon_item).headerLayout(R.layout.insurance_exp_accordeon_header).build()){
	/**
	 * The section starts collapsed. The arrow image only changes inside the click handler, so
	 * before the first tap it is whatever the header layout sets.
	 */
	var expanded=false
	override fun getItemCount(): Int {
		// For example, a list of 12 months gives 0 rows while collapsed and 12 once expanded.
		return if(expanded)list.size else 0
	}

	override fun bindItemViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
		val viewHolder=viewHolder as MonthViewHolder
		val month=list[position]
		viewHolder.monthNameView.text=month.first
		viewHolder.workingDaysView.text=month.second
	}

	override fun createItemViewHolder( view: View): RecyclerView.ViewHolder {
		return MonthViewHolder(view);
	}

	override fun createHeaderViewHolder( view: View): RecyclerView.ViewHolder {
		return HeaderViewHolder(view);
	}

	override fun bindHeaderViewHolder(holder: RecyclerView.ViewHolder) {
		val headerHolder = holder as HeaderViewHolder
		headerHolder.titleView.text=titlePair.first
		headerHolder.workingDaysView.text=titlePair.second
		headerHolder.rootView.setOnClickListener{
			App.firebaseAnalytics.logEvent("insurance_exp_header_pressed", null)
			expanded=!expanded
			// The tint is reapplied on every tap, just before the icon is swapped.
			headerHolder.arrowView.setColorFilter(ContextCompat.getColor(headerHolder.arrowView.context, R.color.image_tint), PorterDuff.Mode.SRC_IN)
			if(expanded){
				headerHolder.arrowView.setImageResource(R.mipmap.ic_down_arrow)
			}else{
				headerHolder.arrowView.setImageResource(R.mipmap.ic_right_arrow)
			}
			// The owning adapter is notified rather than this section, because this section's item
			// count has changed.
			sectionAdapter.notifyDataSetChanged()
		}
	}
}
