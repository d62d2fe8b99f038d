package app.claim.files

import ua.gov.lanrodex.models.claim.Reference

/**
 * Puts references with a required file after the others, not before.
 */
class RequiredFirstComparator : Comparator<Reference?> {
    override fun compare(o1: Reference?, o2: Reference?): Int {
        // Required references compare as greater, and two of a kind as equal, so the order is
        // consistent for the sort.
        return compareValues(o1?.isRequiredFile() == true, o2?.isRequiredFile() == true)
    }
}
