package app.claim.files

import ua.gov.lanrodex.models.claim.Reference

/**
 * Puts references with a required file after the others, not before.
 */
class RequiredFirstComparator : Comparator<Reference?> {
    override fun compare(o1: Reference?, o2: Reference?): Int {
        // Two required references compare as 1 both ways, so the order is not consistent.
        return if (o1 != null && o1.isRequiredFile == true) {
            1
        } else if (o2 != null && o2.isRequiredFile == true) {
            -1
        } else {
            0
        }
    }
}
