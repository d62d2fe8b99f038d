package app.claim.pdf

import java.util.Comparator
import ua.gov.lanrodex.models.claim.Reference

// Places references that require a file after the others.
class RequiredFileComparator : Comparator<Reference> {

    /**
     * Not a strict ordering: two required references compare as 1 both ways, so their relative
     * order is left to the sort and is not guaranteed.
     */
    override fun compare(o1: Reference?, o2: Reference?): Int {
        if (o1 != null && o1.isRequiredFile) return 1
        if (o2 != null && o2.isRequiredFile) return -1
        return 0
    }
}
