/*
 * Maps an identity document record from JSON through Gson, with each field nullable and null when
 * absent. Dates stay as unparsed strings, and Serializable allows passing it in a Bundle.
 */
package ua.gov.lanrodex.models

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class RzoDoc(
    @SerializedName("TypeId") val typeId: Int? = null,
    @SerializedName("StartDt") val startDt: String? = null,
    @SerializedName("TypeName") val typeName: String? = null,
    @SerializedName("IssuedDate") val issuedDate: String? = null,
    @SerializedName("DocSeria") val docSeria: String? = null,
    @SerializedName("DocNumber") val docNumber: String? = null,
    @SerializedName("Note") val note: String? = null,
    @SerializedName("StatusName") val statusName: String? = null,
    @SerializedName("StopDt") val stopDt: String? = null,
    @SerializedName("Name") val name: String? = null,
    @SerializedName("IssuedWho") val issuedWho: String? = null
): Serializable
