package app.auth.ecp

import android.view.View
import androidx.fragment.app.Fragment
import app.logging.AppLogger
import ua.gov.lanrodex.App

/**
 * Click on a help card of HelpFragment: shows the card's text (content, the item of contents at
 * position) under its title in a HelpDialogFragment.
 */
class HelpItemClickListener(
    @JvmField val position: Int,
    @JvmField val content: String,
    @JvmField val fragment: Fragment,
    @JvmField val contents: List<String>,
    @JvmField val titles: List<String>
) : View.OnClickListener {

    override fun onClick(view: View) {
        // Ignored once the fragment has left its activity.
        if (!fragment.isAdded) {
            return
        }
        // A position past the end of titles gives an empty title rather than an exception.
        val title = titles.getOrElse(position) { "" }
        // An empty content falls back to the item of contents at position, then to "".
        val text = content.ifEmpty { contents.getOrElse(position) { "" } }
        AppLogger.logValues(this, "Help item $position")
        // The event name carries the position, for example "show_help_item_2".
        App.firebaseAnalytics.logEvent("show_help_item_$position", null)
        HelpDialogFragment.newInstance(title, text)
            .show(fragment.childFragmentManager, HelpDialogFragment.TAG)
    }
}
