package ua.gov.lanrodex.models.claim

import com.google.gson.annotations.SerializedName

/**
 * Each property takes its key from the SerializedName annotation, so the odd casing of useriD and
 * respoNsetime never reaches the payload.
 */
data class PersDataResponse(@SerializedName("UserId") val useriD: Int? = null,
                            @SerializedName("Data") val data: PersDataModel? = null,
                            @SerializedName("ResponseTime") val respoNsetime: String? = null)
