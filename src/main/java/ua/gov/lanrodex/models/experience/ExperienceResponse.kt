/*
 * Maps experience JSON through Gson, binding each field to the key named in its SerializedName
 * annotation.
 */
package ua.gov.lanrodex.models.experience

import com.google.gson.annotations.SerializedName

/**
 * Every field is nullable and defaults to null, and Items nests instances of this same class.
 */
data class ExperienceResponse(
    @SerializedName("Year") val year: Int? = null,
    @SerializedName("UserId") val userId: Int? = null,
    @SerializedName("ExpYears") val expYears: Int? = null,
    @SerializedName("ExpDays") val expDays: Int? = null,
    @SerializedName("Items") val items: List<ExperienceResponse>? = null,
    @SerializedName("ResponseTime") val responseTime: String? = null,
    @SerializedName("ExpMonths") val expMonths: Int? = null,
    @SerializedName("Month") val month: Int? = null
)
