package app.claim.pdf

import java.util.Comparator
import ua.gov.lanrodex.models.claim.Reference

// Places references that require a file after the others.
class RequiredFileComparator : Comparator<Reference> {

    /**
     * Required references compare as greater, and two of a kind as equal, so the order is
     * consistent for the sort.
     */
    override fun compare(o1: Reference?, o2: Reference?): Int {
        return compareValues(o1?.isRequiredFile() == true, o2?.isRequiredFile() == true)
    }
}
