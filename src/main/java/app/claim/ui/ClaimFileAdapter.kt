/*
 * Shows claim files as rows with the file type, the file name and a delete button that appears
 * only for deletable files, and keeps the backing list grouped by file type with appeal files
 * last. addFile and removeFileByPath edit items directly and then refresh the whole list. Deleting
 * from a row goes through DeleteFileClickListener, which receives this adapter and the row's
 * position.
 */
package app.claim.ui

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.claim.state.ClaimFileActions
import ua.gov.lanrodex.R
import ua.gov.lanrodex.models.claim.ClaimFile

class ClaimFileAdapter(
    val fileWithTypeInterface: ClaimFileActions,
    val items: ArrayList<ClaimFile>) : RecyclerView.Adapter<ClaimFileViewHolder>() {

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: ClaimFileViewHolder, position: Int) {
        val item = items[position]
        // Rows are recycled, so the button is set to shown or hidden on every bind, and only
        // deletable files get a delete listener.
        if (item.canDeleteFile) {
            holder.closeButton.visibility = View.VISIBLE
            holder.closeButton.setOnClickListener(DeleteFileClickListener(this, item, position))
        } else {
            holder.closeButton.visibility = View.GONE
        }
        holder.typeText.text = item.fileTypeUi
        holder.fileNameText.text = item.fileNameUi
    }

    /**
     * добавляем файл в список
     */
    fun addFile(file: ClaimFile) {
        val size = items.size
        var added = false
        // The new file goes before the first file of the same type, or at the end if there is
        // none; e.g. [A:x, B:y] plus C:y gives [A:x, C:y, B:y]. The stable sortBy then moves
        // appeal files last and keeps this order within each group.
        for (i in 0 until size) {
            if (items[i].fileType == file.fileType) {
                items.add(i, file)
                added = true
                break
            }
        }
        if (!added) {
            items.add(file)
        }

        // файлы заявления ставим в конец списка
        items.sortBy { it.isAppealFile }
        notifyDataSetChanged()
    }

    fun removeFileByPath(path: String) {
        val iterator = items.iterator()
        while (iterator.hasNext()) {
            if (iterator.next().path == path) {
                iterator.remove()
                notifyDataSetChanged()
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ClaimFileViewHolder = ClaimFileViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.claim_doc_item, parent, false))
}
