/*
 * Gson maps each key of one JSON list item onto a nullable property named by @SerializedName.
 */
package ua.gov.lanrodex.models.norvatro

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Absent keys stay null, and ResponseTime and TVP_PERIOD_DATE are kept as unparsed strings.
 * Serializable permits Java serialization of items.
 */
data class NorvaTroItem(
    @SerializedName("APED46_SUM_PV") val aPED46SUMPV: Double? = null,
    @SerializedName("APED46_KD_VP") val aPED46KDVP: Int? = null,
    @SerializedName("UserId") val userId: Int? = null,
    @SerializedName("APED46_ZO") val aPED46ZO: Int? = null,
    @SerializedName("ResponseTime") val responseTime: String? = null,
    @SerializedName("APED46_ZO_TXT") val aPED46ZOTXT: String? = null,
    @SerializedName("APED46_DD_NWORK") val aPED46DDNWORK: Int? = null,
    @SerializedName("APED46_SUM") val aPED46SUM: Double? = null,
    @SerializedName("TVP_PERIOD_DATE") val tVPPERIODDATE: String? = null) : Serializable
