/*
 * Gson model for an edited claim, carrying file ids to delete and ClaimFile entries.
 */
package ua.gov.lanrodex.models.claim

import com.google.gson.annotations.SerializedName

/**
 * All properties are mutable and nullable; docsList serializes under the Pdfs key.
 */
data class EditedClaim(@SerializedName("AppealType") var appealType: String? = null,
                       @SerializedName("Id") var id: Int? = null,
                       @SerializedName("FilesToDelete") var filesToDelete: ArrayList<Int>? = null,
                       @SerializedName("Pdfs") var docsList: ArrayList<ClaimFile>? = null)
