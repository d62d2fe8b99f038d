/*
 * Holds a Gson-parsed disability list for one user; any field whose JSON key is missing stays
 * null.
 */
package ua.gov.lanrodex.models.disabilitylist

import com.google.gson.annotations.SerializedName

data class DisabilityListResponse(
    @SerializedName("UserId") val userId: Int? = null,
    @SerializedName("Items") val items: List<DisabilityItem>? = null,
    @SerializedName("ResponseTime") val responseTime: String? = null
)
