/*
 * Holds one SimpleFileAdapter row: the close icon that receives the remove listener and the
 * file-name text, both found once at creation.
 */
package app.appeal.files

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import ua.gov.lanrodex.R

class SimpleFileViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
    val closeButton: ImageView = itemView.findViewById<ImageView>(R.id.iv_close)
    val nameView: TextView = itemView.findViewById(R.id.tv_file_name)

}
