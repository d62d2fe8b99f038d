/*
 * Maps one employment-history record from JSON, keyed by the upper-case wire names, into nullable
 * properties.
 */
package ua.gov.lanrodex.models.employmenthistory

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Every property defaults to null, so absent keys leave fields null; hire and fire dates stay raw,
 * unparsed strings.
 */
data class EmploymentHistoryItem(
    @SerializedName("IAN_NAME1") val IANNAME1: String? = null,
    @SerializedName("APED45_BASE_END_WORK") val APED45BASEENDWORK: String? = null,
    @SerializedName("IAN_NUMIDENT") val iANNUMIDENT: String? = null,
    @SerializedName("UserId") val userId: Int? = null,
    @SerializedName("APED45_DATE_FIRE") val APED45DATEFIRE: String? = null,
    @SerializedName("APED45_DATE_HIRE") val APED45DATEHIRE: String? = null,
    @SerializedName("ResponseTime") val responseTime: String? = null,
    @SerializedName("IM_ID") val iMID: Int? = null
) : Serializable
