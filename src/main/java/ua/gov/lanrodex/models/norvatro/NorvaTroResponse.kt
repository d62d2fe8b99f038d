/*
 * Gson envelope holding a user id, a response time and a NorvaTroItem list.
 */
package ua.gov.lanrodex.models.norvatro

import com.google.gson.annotations.SerializedName

/**
 * A missing Items key leaves items null, not empty.
 */
data class NorvaTroResponse(

    @SerializedName("UserId") val userId: Int? = null,

    @SerializedName("Items") val items: List<NorvaTroItem>? = null,

    @SerializedName("ResponseTime") val responseTime: String? = null

)
