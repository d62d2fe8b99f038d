package app.claim.state.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

/**
 * A RecyclerView adapter made of sections (salary months, insurance years, ...): each section
 * shows its header row and then its item rows. A section that changes its row count (collapse or
 * expand) calls notifyDataSetChanged() on this adapter.
 */
class SalaryAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val sections = ArrayList<SectionAdapter>()

    /** Appends a section after the ones already added. */
    fun add(section: SectionAdapter) {
        sections.add(section)
    }

    /**
     * Each section adds a header plus its items. Sections with 3 and 0 items give 4 + 1 = 5 rows.
     */
    override fun getItemCount(): Int = sections.sumOf { 1 + it.getItemCount() }

    /**
     * Each section has its own two view types, header (even) and item (odd), so rows are only
     * recycled within the section whose layout made them.
     */
    override fun getItemViewType(position: Int): Int {
        val (sectionIndex, offset) = locate(position)
        // The header of section 2 has type 4, and its items have type 5.
        return sectionIndex * 2 + if (offset == 0) 0 else 1
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // viewType / 2 recovers the section index. This holds because sections are only ever
        // appended.
        val section = sections[viewType / 2]
        val inflater = LayoutInflater.from(parent.context)
        return if (viewType % 2 == 0) {
            section.createHeaderViewHolder(inflater.inflate(section.config.headerLayoutId, parent, false))
        } else {
            section.createItemViewHolder(inflater.inflate(section.config.itemLayoutId, parent, false))
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val (sectionIndex, offset) = locate(position)
        val section = sections[sectionIndex]
        if (offset == 0) {
            section.bindHeaderViewHolder(holder)
        } else {
            // Row 0 is the header, so offset 1 is item 0.
            section.bindItemViewHolder(holder, offset - 1)
        }
    }

    /** The section index of an adapter position and the row within it (0 is the header). */
    private fun locate(position: Int): Pair<Int, Int> {
        var start = 0
        sections.forEachIndexed { index, section ->
            val size = 1 + section.getItemCount()
            // With section sizes 4 and 1, position 4 maps to (1, 0), the header of the second
            // section.
            if (position < start + size) return Pair(index, position - start)
            start += size
        }
        // Reached only for a position at or past the total row count.
        throw IndexOutOfBoundsException("Position $position, size $start")
    }
}
