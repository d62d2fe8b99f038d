package app.claim.ui

import android.view.View
import app.claim.files.ClaimFormBase
import app.claim.state.SharedPrefUtils
import com.google.gson.Gson
import ua.gov.lanrodex.models.claim.ClaimFile

/**
 * Removes one file row, then saves the whole ClaimFormBase.files list as JSON under a key built
 * from ClaimFormBase.storageKey.
 */
class DeleteFileClickListener(
    private val adapter: ClaimFileAdapter,
    private val claimFile: ClaimFile,
    private val position: Int
) : View.OnClickListener {

    override fun onClick(v: View?) {
        adapter.fileWithTypeInterface.onClaimFileLoaded(claimFile)
        // position is the one captured when the row was bound, so it must still match the item's
        // index when the click happens.
        adapter.items.removeAt(position)
        adapter.notifyDataSetChanged()
        adapter.fileWithTypeInterface.onClaimFileError()
        SharedPrefUtils.getInstance().putString(
            "FILES_SP_KEY" + ClaimFormBase.storageKey,
            Gson().toJson(ClaimFormBase.files)
        )
    }
}
