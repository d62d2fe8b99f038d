package ua.gov.lanrodex.models.claim

import c.c.c.a.c_2

/**
 * docsList goes under the key "Pdfs"; sign and data are plain strings, and every field may stay
 * null.
 */
data class SignedClaim(@c_2("AppealType") var appealType: String? = null,
                       @c_2("Sign") var sign: String? = null,
                       @c_2("Pdfs") var docsList: ArrayList<ClaimFile>? = null,
                       @c_2("Data") var data: String? = null)
