package ua.gov.lanrodex.models.claim

import c.c.c.a.c_2

/**
 * All fields are mutable and nullable; filesToDelete holds Int ids, and docsList is serialized
 * under the key "Pdfs".
 */
data class EditedClaim(@c_2("AppealType") var appealType: String? = null,
                       @c_2("Id") var id: Int? = null,
                       @c_2("FilesToDelete") var filesToDelete: ArrayList<Int>? = null,
                       @c_2("Pdfs") var docsList: ArrayList<ClaimFile>? = null)
