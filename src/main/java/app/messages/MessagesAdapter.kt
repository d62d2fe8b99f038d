/*
 * Shows MessageItem rows in a RecyclerView, one MessageViewHolder per row. Creating a holder also
 * reads the night-mode flag, which binding then uses to pick colors, so the flag only changes when
 * a new holder is created. Binding fills the text and time, colors the card by read state, and
 * wires two clicks: unread cards call AppealActions.markAsRead with this adapter and the row
 * position, and the copy icon puts the text on the clipboard through the view contract.
 */
package app.messages

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.core.main.state.AppUtils
import app.claim.state.AppealActions
import app.claim.ui2.ViewContract
import common.ui.extensions.CollectionUtils
import ua.gov.lanrodex.App
import ua.gov.lanrodex.R
import ua.gov.lanrodex.models.messages.MessageItem

internal class MessagesAdapter(private val items: List<MessageItem?>?, private val view: ViewContract) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private var nightMode = false

    override fun getItemCount(): Int
    {
        // A null list shows no rows.
        return items?.size ?: 0
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder
    {
        // Read here rather than on each bind, so all later binds use the value from the most
        // recent holder creation.
        nightMode = CollectionUtils.isNightMode(App.getAppContext())
        return MessageViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.message_item,
                parent,
                false
            ))
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int)
    {
        val messageViewHolder = holder as MessageViewHolder
        // Both colors are assigned exactly once in every branch below, before the card uses
        // statusColor.
        val statusColor: Int
        val messageTextColor: Int
        val currentItem: MessageItem? = items?.get(position)
        // A null item leaves the holder as it was bound before.
        if (currentItem != null)
        {
            messageViewHolder.messageText.text = currentItem.ntmText
            val messageTimeStr: String? = currentItem.ntmRegisterDt
            // With no registration date the time view is not touched, so setDateOrHide is never
            // handed a null date.
            if (messageTimeStr != null)
            {
                val messageTime = messageViewHolder.timeText
                AppUtils.helper.setDateOrHide(
                    messageTimeStr,
                    null,
                    messageTime
                )
            }
            // Only items with viewStatus "U" get a mark-as-read click listener; a recycled card
            // first drops the listener of the item it showed before.
            messageViewHolder.cardView.setOnClickListener(null)
            // The background comes from four colors: read state (viewStatus "U" or not) crossed
            // with night mode. Items that MessagesPresenter builds from strong items carry "R", so
            // they always show as read.
            if (currentItem.viewStatus == "U")
            {
                messageViewHolder.cardView
                    .setOnClickListener {

                            App.requireAnalytics()
                                .logEvent("message_mark_as_read", null)
                            // A null ntmId is sent as -1; position is the one captured when this
                            // row was bound.
                            AppealActions()
                                .markAsRead(
                                    currentItem.ntmId ?: -1,
                                    "MSG",
                                    this@MessagesAdapter,
                                    position,
                                    null,
                                    currentItem
                                )

                    }
                if (nightMode)
                {
                    statusColor = ContextCompat.getColor(
                            App.appContext,
                            R.color.bg_unread_trick_night
                        )
                    messageTextColor = ContextCompat.getColor(
                            App.appContext,
                            R.color.appeal_title_text_color_trick_night
                        )
                } else
                {
                    statusColor = ContextCompat.getColor(
                            App.appContext,
                            R.color.bg_unread_trick
                        )
                    messageTextColor = ContextCompat.getColor(
                            App.appContext,
                            R.color.appeal_title_text_color_trick
                        )
                }
            } else if (nightMode)
            {
                statusColor = ContextCompat.getColor(
                        App.appContext,
                        R.color.bg_read_trick_night
                    )
                messageTextColor = ContextCompat.getColor(
                        App.appContext,
                        R.color.appeal_title_text_color_trick_night
                    )
            } else
            {
                statusColor = ContextCompat.getColor(
                        App.appContext,
                        R.color.bg_read_trick
                    )
                messageTextColor = ContextCompat.getColor(
                        App.appContext,
                        R.color.appeal_title_text_color_trick
                    )
            }
            messageViewHolder.cardView
                .setBackgroundColor(statusColor)
            // Set on every bind, replacing any listener from a previously shown item, so the copy
            // always uses this row's text.
            messageViewHolder.copyIcon
                .setOnClickListener {

                    App.requireAnalytics()
                        .logEvent("message_message_copied", null)
                    AppUtils.helper.copyToClipboard(
                        currentItem.ntmText,
                        view
                    )

                }
        }
    }
}
