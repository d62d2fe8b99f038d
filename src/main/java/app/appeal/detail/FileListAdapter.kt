/*
 * Lists PfuFile entries in a RecyclerView with one FileViewHolder each and gives every row a
 * FileClickListener, which reports taps to the DownloadListener passed in. A null list counts as
 * zero rows.
 */
package app.appeal.detail

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.claim.state.DownloadListener
import ua.gov.lanrodex.R
import ua.gov.lanrodex.models.appeals.PfuFile

class FileListAdapter(
    val files: List<PfuFile>?, val fileClickCallBack: DownloadListener,
    val subSys: String
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    override fun getItemCount(): Int {
        return files?.size ?: 0
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        holder as FileViewHolder
        // The display name prefers name, then filename, then an empty string; only this name,
        // without the type suffix, is passed on a click.
        var name = "${files?.get(position)?.name ?: files?.get(position)?.filename ?: ""}"
        val typeName =
            (if (files?.get(position)?.typename != null) "(${files[position].typename})" else "")
        holder.nameView.text = "$name $typeName"
        holder.itemView.setOnClickListener(FileClickListener(this, name, position))
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return FileViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.file_item,
                parent,
                false
            )
        )
    }

}
