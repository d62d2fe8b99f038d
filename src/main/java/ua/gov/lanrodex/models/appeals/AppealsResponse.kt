package ua.gov.lanrodex.models.appeals

import com.google.gson.annotations.SerializedName

/**
 * The user's appeals. Items may be null when the key is absent; treat it as an empty list.
 */
data class AppealsResponse(
    @SerializedName("Items")
    val items: List<AppealItem>? = null
)
