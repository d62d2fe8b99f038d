/*
 * Click handler that logs an analytics event, then hands the fragment's current appeal, stored
 * under "appealKey" in a Bundle, to the main activity's claim-step navigation.
 */
package app.appeal.detail

import android.os.Bundle
import android.view.View
import ua.gov.lanrodex.App
import ua.gov.lanrodex.MainActivity

class AddFileClickListener (val fragment : AppealFilesFragment) : View.OnClickListener{
    override fun onClick(v: View?) {
        val analytics = App.requireAnalytics()
        analytics.logEvent("user_want_add_file_to_claim", null)
        val bundle = Bundle()
        bundle.putSerializable("appealKey", fragment.appeal)
        val host = fragment.activity
        (host as MainActivity).navigateToClaimStep(bundle)
    }
}
