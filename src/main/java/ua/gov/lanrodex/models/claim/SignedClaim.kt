/*
 * Gson model pairing an appeal type and ClaimFile list with Sign and Data strings.
 */
package ua.gov.lanrodex.models.claim

import com.google.gson.annotations.SerializedName

/**
 * docsList serializes under the Pdfs key, matching EditedClaim.
 */
data class SignedClaim(@SerializedName("AppealType") var appealType: String? = null,
                       @SerializedName("Sign") var sign: String? = null,
                       @SerializedName("Pdfs") var docsList: ArrayList<ClaimFile>? = null,
                       @SerializedName("Data") var data: String? = null)
