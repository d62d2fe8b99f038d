/*
 * Wraps the KmesItem records, read by Gson, together with the UserId and ResponseTime sent
 * alongside them.
 */
package ua.gov.lanrodex.models.kmes

import com.google.gson.annotations.SerializedName

data class KmesListResponse(

    @SerializedName("UserId")
    val userId: Long? = null,

    @SerializedName("Items")
    val items: List<KmesItem>? = null,

    @SerializedName("ResponseTime")
    val responseTime: String? = null
)
