package app.zennora.ui

import android.content.Intent
import app.claim.core.state.AppUtils
import app.claim.state.ResultCallback
import ua.gov.lanrodex.R
import ua.gov.lanrodex.zennora.ZennoRaActivity

/**
 * Reacts to a reference load by handing the launching intent's data URI to the activity, but only
 * when that URI contains "zennora".
 */
class IntentDataCallback : ResultCallback<String> {

    private var activity: ZennoRaActivity
    private var intent: Intent?

    constructor(activity: ZennoRaActivity, intent: Intent?) {
        this.activity = activity
        this.intent = intent
    }

    override fun onResult(value: String) {
        activity.hideProgress2()
        // With a null intent or null data this yields the string "null", which fails the contains
        // check, so nothing is processed.
        val url = intent?.data.toString()
        if (url.contains("zennora")) {
            activity.parseUrl(url)
        }
    }

    /**
     * On error the URI is still parsed through parseUrl instead of processScannedUrl, and a load
     * error message is always shown.
     */
    override fun onError(errorMessage: String) {
        activity.hideProgress2()
        val url = intent?.data.toString()
        if (url.contains("zennora")) {
            activity.parseUrl(url)
        }
        AppUtils.helper.showMessage(activity, activity.getString(R.string.reference_load_error))
    }
}
