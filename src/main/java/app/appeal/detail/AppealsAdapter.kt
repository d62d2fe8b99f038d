/*
 * Binds a nullable list of appeals into card rows. Each row shows the date, number, status,
 * subject and branch, and the card is colored by read state and night mode. A tap marks an unread
 * appeal as read before asking the fragment to open its details. A null list shows zero rows, so
 * onBindViewHolder is never reached in that case.
 */
package app.appeal.detail

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.claim.state.AppUtils
import app.claim.state.AppealActions
import app.logging.AppLogger
import common.ui.extensions.CollectionUtils
import ua.gov.lanrodex.App
import ua.gov.lanrodex.R
import ua.gov.lanrodex.appeals.AppealsFragment
import ua.gov.lanrodex.models.appeals.AppealItem

class AppealsAdapter(val items: List<AppealItem>?,
val fragment: AppealsFragment) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Refreshed on every view holder creation, so bind calls use the night-mode state read when
     * the most recent holder was inflated.
     */
    var nightMode = false

    override fun getItemCount(): Int {
        return items?.size ?: 0
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        nightMode = CollectionUtils.isNightMode(App.getAppContext())
        val layoutId = R.layout.appeal_item
        val view = LayoutInflater.from(App.getAppContext()).inflate(layoutId, parent, false)
        return AppealViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        val vh = holder as AppealViewHolder
        val item = items?.get(position)

        AppUtils.setDateOrHide(item?.appealDate,null,vh.dateValue)
        vh.numberValue.setText(item?.number)
        vh.statusValue.setText(item?.statusName)
        vh.subjectValue.setText(item?.text)
        vh.branchValue.setText(item?.orgName)

        // The listener captures this position and item. Only a "U" status counts as unread and
        // calls markAsRead, passing -1 and an empty subsystem when the id or subSys is null.
        // Details open on every tap, read or not.
        vh.cardView.setOnClickListener { v ->
            if( item?.viewStatus == "U" ){
                val actions = AppealActions()
                actions.markAsRead(item.id?:-1, item.subSys?:"", this, position, item)
            }
            fragment.openAppealDetails(item)
        }

        var cardColor: Int
        var textColor: Int
        AppLogger.logValues(this,"testcolor",nightMode)
        // Four card colors come from crossing unread/read with night/day.
        cardColor = if (item?.viewStatus == "U") {
            //  Unread card color
            if (nightMode) ContextCompat.getColor(App.getAppContext(), R.color.bg_unread_trick_night)
            else ContextCompat.getColor(App.getAppContext(), R.color.bg_unread_trick)
        } else {
            //  Read card color
            if (nightMode) ContextCompat.getColor(App.getAppContext(), R.color.bg_read_trick_night)
            else ContextCompat.getColor(App.getAppContext(), R.color.bg_read_trick)
        }
        vh.cardView.setBackgroundColor(cardColor)

        // One text color covers every title and value; the status value gets its own override
        // below.
        textColor = if (nightMode) ContextCompat.getColor(App.getAppContext(), R.color.appeal_title_text_color_trick_night)
            else ContextCompat.getColor(App.getAppContext(), R.color.appeal_title_text_color_trick)

        vh.dateValue.setTextColor(textColor)
        vh.numberValue.setTextColor(textColor)
        vh.statusValue.setTextColor(textColor)
        vh.subjectValue.setTextColor(textColor)
        vh.branchValue.setTextColor(textColor)
        vh.dateTitle.setTextColor(textColor)
        vh.numberTitle.setTextColor(textColor)
        vh.statusTitle.setTextColor(textColor)
        vh.subjectTitle.setTextColor(textColor)
        vh.branchTitle.setTextColor(textColor)

        // Status turns soft red only for a visit-type appeal, with the type compared
        // case-insensitively, whose data VSTSTATUS is "ND". For example, typeId "Visit" with "ND"
        // is red, while "visit" with "OK" keeps textColor.
        val statusTypeColor = if((item?.typeId?.toLowerCase() == "visit" &&
                    item.data?.VSTSTATUS == "ND")) ContextCompat.getColor(App.getAppContext(), R.color.soft_red) else textColor

        vh.statusValue.setTextColor(statusTypeColor)

    }
}
