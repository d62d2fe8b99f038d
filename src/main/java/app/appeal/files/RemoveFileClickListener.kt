/*
 * Close-icon handler that drops one file from the shared SimpleFileAdapter list, redraws the
 * adapter, and asks its fragment to delete the file by path.
 */
package app.appeal.files

import android.view.View
import ua.gov.lanrodex.models.appealsimple.SimpleAppealFile

class RemoveFileClickListener(
    private val adapter: SimpleFileAdapter,
    private val position: Int,
    private val file: SimpleAppealFile
) : View.OnClickListener {

    override fun onClick(view: View) {
        // The position is the one captured at bind time; the full refresh that follows rebinds
        // every row, so later rows get their new positions.
        SimpleFileAdapter.getItems().removeAt(position)
        adapter.notifyDataSetChanged()
        adapter.fragment.deleteFile(file.path)
    }
}
