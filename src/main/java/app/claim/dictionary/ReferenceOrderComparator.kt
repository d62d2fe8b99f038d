package app.claim.dictionary

import ua.gov.lanrodex.models.claim.Reference

class ReferenceOrderComparator : Comparator<Reference> {
	override fun compare(reference1: Reference?, reference2: Reference?): Int {
		// A required reference1 yields 1, which places it after reference2 in an ascending sort;
		// two required references compare equal, so the order is consistent for the sort.
		return if (reference1?.isRequiredFile() == true && reference2?.isRequiredFile() == true) {
			0
		} else if (reference1?.isRequiredFile() == true) {
			1
		} else if (reference2?.isRequiredFile() == true) {
			-1
		} else {
			0
		}
	}
}
