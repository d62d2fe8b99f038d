/*
 * Holds the views of one claim file row, each looked up once when the holder is created: the
 * delete icon, the file type text and the file name text.
 */
package app.claim.ui

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import ua.gov.lanrodex.R

/**
 * File row in claim forms
 */
class ClaimFileViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
    val closeButton: ImageView = view.findViewById(R.id.iv_close)
    val typeText: TextView = view.findViewById(R.id.tv_doc_type)
    val fileNameText: TextView = view.findViewById(R.id.tv_doc_file_name)
}
