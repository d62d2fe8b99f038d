/*
 * Clickable span that opens its URLSpan's url with an ACTION_VIEW intent through the owner and
 * draws the text in the given colour. When no activity can handle the intent, the exception is
 * reported, with the url when it is non-null. Other exceptions are not caught here.
 */
package app.auth.ecp

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.text.style.URLSpan
import android.view.View
import app.main.core.util.AppUtils

class LinkClickSpan(@JvmField val owner: HelpDialogFragment, @JvmField val urlSpan: URLSpan, @JvmField val linkColor: Int) : ClickableSpan() {

    override fun onClick(view: View) {
        try {
            val url = urlSpan.url
            val intent = Intent(Intent.ACTION_VIEW)
            intent.data = Uri.parse(url)
            owner.startActivity(intent, null)
        } catch (activityNotFound: ActivityNotFoundException) {
            if (urlSpan.url != null) {
                AppUtils.getAppUtilsHelper().reportException(Exception("Activity not found Exception: ${urlSpan.url}"))
            } else {
                AppUtils.getAppUtilsHelper().reportException(Exception("Activity not found Exception"))
            }
        }
    }

    override fun updateDrawState(ds: TextPaint) {
        super.updateDrawState(ds)
        // Set after super, so this colour replaces the paint's default link colour while the
        // underline set by super stays.
        ds.color = linkColor
    }
}
