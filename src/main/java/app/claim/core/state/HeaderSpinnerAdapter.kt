package app.claim.core.state

import android.content.Context
import android.widget.ArrayAdapter

/**
 * A spinner adapter whose first item is the header (the prompt): it is shown while nothing is
 * chosen and can't be picked from the drop-down.
 */
class HeaderSpinnerAdapter(context: Context, resource: Int, items: List<String?>) :
    ArrayAdapter<String?>(context, resource, items) {

    /**
     * Position 0 is disabled, so the header can't be picked; every other position can.
     */
    override fun isEnabled(position: Int): Boolean = position != 0
}
