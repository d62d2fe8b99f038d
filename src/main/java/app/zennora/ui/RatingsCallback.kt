/*
 * Applies a loaded reference list to the three rating bars. On failure it hides every rating bar
 * and its label and shows a generic error.
 */
package app.zennora.ui

import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatRatingBar
import app.claim.state.ResultCallback
import app.main.ViewIds
import common.ui.extensions.showMessage
import ua.gov.lanrodex.models.claim.Reference
import ua.gov.lanrodex.R
import ua.gov.lanrodex.zennora.ZennoRaActivity

class RatingsCallback : ResultCallback<List<Reference>> {

    private var activity: ZennoRaActivity

    constructor(activity: ZennoRaActivity) {
        this.activity = activity
    }

    /**
     * The same list goes to the competence, general and manners bars, each paired with its own
     * label, so all three draw on one set of references.
     */
    override fun onResult(value: List<Reference>) {
        activity.setupRatingBar(value, activity.findViewById(ViewIds.rating_competence), activity.findViewById(ViewIds.tv_rating_competence))
        activity.setupRatingBar(value, activity.findViewById(ViewIds.rating_general), activity.findViewById(ViewIds.tv_rating_general))
        activity.setupRatingBar(value, activity.findViewById(ViewIds.rating_manners), activity.findViewById(ViewIds.tv_rating_manners))
    }

    /**
     * Bars and labels are hidden together, and the general bar is hidden here too, although
     * StaffSpinnerListener only toggles the competence and manners views.
     */
    override fun onError(errorMessage: String) {
        activity.findViewById<AppCompatRatingBar>(ViewIds.rating_competence)?.visibility = View.GONE
        activity.findViewById<AppCompatRatingBar>(ViewIds.rating_general)?.visibility = View.GONE
        activity.findViewById<AppCompatRatingBar>(ViewIds.rating_manners)?.visibility = View.GONE
        activity.findViewById<TextView>(ViewIds.tv_rating_competence)?.visibility = View.GONE
        activity.findViewById<TextView>(ViewIds.tv_rating_general)?.visibility = View.GONE
        activity.findViewById<TextView>(ViewIds.tv_rating_manners)?.visibility = View.GONE
        showMessage(activity, activity.getString(R.string.error_message))
    }
}
