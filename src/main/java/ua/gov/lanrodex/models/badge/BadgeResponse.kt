/*
 * Gson reads integers under keys MSG, EPP, VISIT and APPEAL; an absent key leaves its field null.
 */
package ua.gov.lanrodex.models.badge

import com.google.gson.annotations.SerializedName

data class BadgeResponse(

    @SerializedName("MSG")
    val msg: Int? = null,

    @SerializedName("EPP")
    val epp: Int? = null,

    @SerializedName("VISIT")
    val visit: Int? = null,

    @SerializedName("APPEAL")
    val appeal: Int? = null
)
