/*
 * Looks up the card, message text, time and copy-icon views of one message row once, at
 * construction, so MessagesAdapter can rebind them without searching the view tree again.
 */
package app.messages

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import ua.gov.lanrodex.R

class MessageViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    val cardView: CardView
    val copyIcon: ImageView
    val messageText: TextView
    val timeText: TextView

    init {
        messageText = view.findViewById(R.id.tv_message_text)
        timeText = view.findViewById(R.id.tv_message_time)
        copyIcon = view.findViewById(R.id.iv_paste_ver_code)
        cardView = view.findViewById(R.id.card_view)
    }
}
