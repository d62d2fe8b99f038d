/*
 * Holds one file row's view and looks up its file-name TextView once, when the holder is created.
 */
package app.appeal.detail

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import ua.gov.lanrodex.R

class FileViewHolder(view: View) :
    RecyclerView.ViewHolder(view) {

    val nameView: TextView = itemView.findViewById<TextView>(R.id.tv_file_name)

}
