/*
 * Click listener that does nothing; one shared instance is reused for rows that must ignore
 * clicks.
 */
package app.claim.ui

import android.view.View

class NoOpClickListener : View.OnClickListener {

    override fun onClick(v: View?) {

    }

    companion object {
        val shared = NoOpClickListener()
    }
}
