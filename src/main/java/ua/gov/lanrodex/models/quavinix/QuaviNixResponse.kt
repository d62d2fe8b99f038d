/*
 * Gson reads this response envelope through its backing fields, and Data stays a single string
 * rather than a nested object.
 */
package ua.gov.lanrodex.models.quavinix

import com.google.gson.annotations.SerializedName

data class QuaviNixResponse(
    @field:SerializedName("UserId")
    val userId: Int? = null,

    @field:SerializedName("Data")
    val data: String? = null,

    @field:SerializedName("ResponseTime")
    val responseTime: String? = null,

    @field:SerializedName("DocType")
    val docType: Int? = null
)
