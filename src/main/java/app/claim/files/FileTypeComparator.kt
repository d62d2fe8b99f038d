/*
 * Sorts claim files by fileType with nulls first; any item that is not a ClaimFile makes compare
 * throw.
 */
package app.claim.files

import ua.gov.lanrodex.models.claim.ClaimFile

class FileTypeComparator<T> : Comparator<T> {
    override fun compare(o1: T, o2: T): Int {
        return compareValues((o1 as ClaimFile).fileType, (o2 as ClaimFile).fileType)
    }
}
