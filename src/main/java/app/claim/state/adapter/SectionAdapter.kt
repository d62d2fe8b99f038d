package app.claim.state.adapter

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * One section of a [SalaryAdapter]: a header row followed by getItemCount() item rows. The rows
 * are inflated by the SalaryAdapter from the config's layouts and handed to the create methods;
 * item positions passed to bindItemViewHolder count from 0 within the section.
 */
abstract class SectionAdapter(val config: SectionAdapterConfig) {

    /** Number of item rows under the header; 0 shows the header alone (a collapsed section). */
    abstract fun getItemCount(): Int

    /**
     * The view is already inflated from config.itemLayoutId; wrap it and look up its children
     * rather than inflating again.
     */
    abstract fun createItemViewHolder(view: View): RecyclerView.ViewHolder

    /**
     * The view comes from config.headerLayoutId.
     */
    abstract fun createHeaderViewHolder(view: View): RecyclerView.ViewHolder

    abstract fun bindItemViewHolder(holder: RecyclerView.ViewHolder, position: Int)

    /**
     * Takes no position, as a section has exactly one header.
     */
    abstract fun bindHeaderViewHolder(holder: RecyclerView.ViewHolder)
}
