/*
 * Shows a help text under its title in a scrollable dialog. newInstance stores the title and text
 * in the fragment's arguments, and onCreateDialog reads them back. The dialog pads the text, marks
 * its web addresses as tappable LinkClickSpans in the primary colour, and closes on OK.
 */
package app.auth.ecp

import android.app.Dialog
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.URLSpan
import android.text.util.Linkify
import android.widget.ScrollView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import app.claim.core.state.AppUtils
import ua.gov.lanrodex.R

/**
 * A help text under its title. Web addresses in the text are links; each opens through
 * LinkClickSpan in whatever app handles it.
 */
class HelpDialogFragment : DialogFragment() {

    companion object {
        const val TAG = "HelpDialogFragment"
        private const val TITLE_KEY = "helpTitle"
        private const val CONTENT_KEY = "helpContent"

        /**
         * The text travels in arguments rather than fields, so a fragment that the system
         * re-creates still has it.
         */
        fun newInstance(title: String, content: String): HelpDialogFragment {
            val fragment = HelpDialogFragment()
            val arguments = Bundle()
            arguments.putString(TITLE_KEY, title)
            arguments.putString(CONTENT_KEY, content)
            fragment.arguments = arguments
            return fragment
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val context = requireContext()
        // A missing title or text shows as empty rather than failing.
        val title = arguments?.getString(TITLE_KEY) ?: ""
        val content = arguments?.getString(CONTENT_KEY) ?: ""

        val textView = TextView(context)
        val padding = AppUtils.helper.dpToPx(16f)
        textView.setPadding(padding, padding, padding, padding)
        textView.setTextIsSelectable(false)
        textView.text = withLinks(content, ContextCompat.getColor(context, R.color.colorPrimary))
        // Without this movement method, taps on the link spans would not reach them.
        textView.movementMethod = LinkMovementMethod.getInstance()

        val scrollView = ScrollView(context)
        scrollView.addView(textView)

        return AlertDialog.Builder(context, R.style.AlertDialogStyle)
            .setTitle(title)
            .setView(scrollView)
            .setPositiveButton(getString(R.string.ok)) { dialog, _ -> dialog.dismiss() }
            .create()
    }

    /**
     * Finds the web addresses and puts a LinkClickSpan in place of each URLSpan found.
     */
    private fun withLinks(content: String, linkColor: Int): SpannableString {
        val text = SpannableString(content)
        // Only web addresses get URLSpans here; text with none comes back unchanged.
        Linkify.addLinks(text, Linkify.WEB_URLS)
        // getSpans returns a separate array, so removing spans inside this loop is allowed.
        text.getSpans(0, text.length, URLSpan::class.java).forEach { urlSpan ->
            val start = text.getSpanStart(urlSpan)
            val end = text.getSpanEnd(urlSpan)
            text.removeSpan(urlSpan)
            // The new span covers the exact range of the old one, and EXCLUSIVE_EXCLUSIVE keeps
            // text added at its edges out of the link.
            text.setSpan(LinkClickSpan(this, urlSpan, linkColor), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        return text
    }
}
