/*
 * Shows SimpleAppealFile rows, each with a close icon that removes that file. The list lives in
 * the companion object, so all adapter instances and every RemoveFileClickListener work on the
 * same list, which outlives any one adapter. setItems replaces its contents without notifying, so
 * callers must refresh the adapter afterwards.
 */
package app.appeal.files

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import ua.gov.lanrodex.R
import ua.gov.lanrodex.appealsimple.SimpleAppealFileFragment
import ua.gov.lanrodex.models.appealsimple.SimpleAppealFile

class SimpleFileAdapter(val fragment: SimpleAppealFileFragment) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    // Files list shared by all adapter instances
    companion object ItemsHolder {

        private val items = ArrayList<SimpleAppealFile>()

        fun getItems(): ArrayList<SimpleAppealFile> {
            return items
        }
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        holder as SimpleFileViewHolder
        // A new listener is made on each bind so it carries the row's current position and file.
        holder.closeButton.setOnClickListener(
            RemoveFileClickListener(
                this, position, items[position]
            )
        )
        holder.nameView.text = items[position].name
    }

    /**
     * Copies the entries into the shared list rather than keeping the passed list, so later
     * changes to tempList do not show up here.
     */
    fun setItems(tempList: ArrayList<SimpleAppealFile>) {
        items.clear()
        items.addAll(tempList)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val view =
            inflater.inflate(R.layout.simple_appeal_item, parent, false)
        return SimpleFileViewHolder(view)
    }
}
