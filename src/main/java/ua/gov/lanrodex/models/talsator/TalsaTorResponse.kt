/*
 * Gson model of a response with capitalised JSON keys, all optional.
 */
package ua.gov.lanrodex.models.talsator

import com.google.gson.annotations.SerializedName

/**
 * expiredInfo is declared as Any?, so Gson fills it with whatever JSON shape arrives.
 */
data class TalsaTorResponse(
    @SerializedName("ExpiredInfo") val expiredInfo: Any? = null,
    @SerializedName("UserId") val userId: Int? = null,
    @SerializedName("Data") val data: TalsaTorModel? = null,
    @SerializedName("ResponseTime") val responseTime: String? = null
)
