/*
 * Casts both arguments to MessageItem and compares their ntmRegisterDt with compareValues, so the
 * order follows the values' natural order; a null item sorts like a null date.
 */
package app.messages

import ua.gov.lanrodex.models.messages.MessageItem
import java.util.Comparator

// Orders messages by registration date, null dates first
internal class MessageDateComparator<T> : Comparator<T> {
    override fun compare(item: T, item2: T): Int {
        val currentItem2 = item as MessageItem?
        val nullable = currentItem2?.ntmRegisterDt
        val currentItem3 = item2 as MessageItem?
        return compareValues(nullable, currentItem3?.ntmRegisterDt)
    }
}
