/*
 * Gson-mapped reply whose fields all default to null, so any key missing from the JSON leaves its
 * property null.
 */
package ua.gov.lanrodex.models.messageinfo

import com.google.gson.annotations.SerializedName

/**
 * Only cdPhoneNum and cdEmail are var, so only they can be reassigned after parsing.
 */
data class MessageInformingResponse (
        @SerializedName("NipName")
        val nipName: String? = null,

        @SerializedName("UserId")
        val userId: Int? = null,

        @SerializedName("CdPhoneNum")
        var cdPhoneNum: String? = null,

        @SerializedName("CdNip")
        val cdNip: String? = null,

        @SerializedName("ResponseTime")
        val responseTime: String? = null,

        @SerializedName("CdEmail")
        var cdEmail: String? = null
)
