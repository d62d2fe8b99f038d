/*
 * Row click handler for FileListAdapter: reads the file at its bound position and sends name, id,
 * eaid (blank when missing) and subSys to the DownloadListener.
 */
package app.appeal.detail

import android.view.View

class FileClickListener(
    private val adapter: FileListAdapter,
    private val fileName: String,
    private val position: Int,
) : View.OnClickListener {


    override fun onClick(view: View) {
        adapter.fileClickCallBack.startDownload(
            fileName, adapter.files?.get(position)?.id ?: "",
            adapter.files?.get(position)?.eaid ?: "", adapter.subSys
        )
    }

}
