/*
 * Holds one record decoded from JSON. Gson fills each property from the PascalCase key named in
 * its @SerializedName annotation, so a Kotlin property can be renamed freely, but a change to the
 * annotation string breaks the mapping.
 */
package ua.gov.lanrodex.models.reception

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Every property is nullable and defaults to null, so a key missing from the JSON leaves null
 * instead of failing. The start and end times stay raw strings. Serializable lets instances go
 * through Java serialization.
 */
data class ReceptionItem(
    @SerializedName("ThemaId")
    val themaId: Int? = null,
    @SerializedName("Src")
    val src: String? = null,

    @SerializedName("OrgName")
    val orgName: String? = null,
    @SerializedName("Duration")
    val duration: Int? = null,
    @SerializedName("StatusName")
    val statusName: String? = null,
    @SerializedName("NamePers")
    val namePers: String? = null,
    @SerializedName("InspectorName")
    val inspectorName: String? = null,
    @SerializedName("ThemaName")
    val themaName: String? = null,
    @SerializedName("OrgId")
    val orgId: Int? = null,
    @SerializedName("StartDt")
    val startDt: String? = null,
    @SerializedName("EndDt")
    val endDt: String? = null,
    @SerializedName("TicketNumber")
    val ticketNumber: String? = null,
    @SerializedName("IsMine")
    val isMine: Boolean? = null,
    @SerializedName("StatusId")
    val statusId: Int? = null,
    @SerializedName("Id")
    val id: Int? = null,
    @SerializedName("AuthWithPKI")
    val authWithPKI: Boolean? = null,
    @SerializedName("IsInsurer")
    val isInsurer: Boolean? = null,
    @SerializedName("Room")
    val room: String? = null,


    ): Serializable
