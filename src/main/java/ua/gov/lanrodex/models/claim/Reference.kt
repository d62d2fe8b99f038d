package ua.gov.lanrodex.models.claim

import com.google.gson.annotations.SerializedName

/**
 * header carries no SerializedName annotation and defaults to false, unlike the annotated fields.
 */
data class Reference(@SerializedName("Id") val id: String? = null,
                     @SerializedName("Code") val code: String? = null,
                     @SerializedName("Caption") val caption: String? = null,
                     @SerializedName("IsBlocked") val isBlocked: Boolean? = null,
                     @SerializedName("Name") val name: String? = null,
                     var header: Boolean = false)
{
    /**
     * True only when code is exactly "T"; a null code or any other value gives false.
     */
    fun isRequiredFile(): Boolean{
        return code != null && code == "T"
    }
}
