package app.claim.dictionary

import ua.gov.lanrodex.models.claim.Reference

class ReferenceOrderComparator : Comparator<Reference> {
	override fun compare(reference1: Reference?, reference2: Reference?): Int {
		// A required reference1 yields 1, which places it after reference2 in an ascending sort.
		return if (reference1?.isRequiredFile() == true) {
			1
		} else if (reference2?.isRequiredFile() == true) {
			-1
		} else {
			0
		}
	}
}
