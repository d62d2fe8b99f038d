/*
 * Gson target for a response with a user id, a list of ReceptionItem records and a response time,
 * all nullable.
 */
package ua.gov.lanrodex.models.reception

import com.google.gson.annotations.SerializedName

data class ReceptionResponse(
    @SerializedName("UserId")
    val userId: Int? = null,
    @SerializedName("Items")
    val items: List<ReceptionItem>? = null,
    @SerializedName("ResponseTime")
    val responseTime: String? = null
)
