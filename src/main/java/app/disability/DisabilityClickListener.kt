/*
 * Forwards a row tap to the adapter's clickListener, passing the DisabilityItem captured when the
 * row was bound.
 */
package app.disability

import android.view.View
import ua.gov.lanrodex.models.disabilitylist.DisabilityItem

class DisabilityClickListener(private val adapter: DisabilityAdapter, private val item: DisabilityItem) : View.OnClickListener {

    override fun onClick(v: View?) {
        adapter.clickListener.onResult(item)
    }

}
