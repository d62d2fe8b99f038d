/*
 * Describes one schedule entry that Gson decodes; its Items field holds more entries of the same
 * type, so an entry can carry a nested list. Because it is Serializable, whole entries, nested
 * lists included, can go through Java serialization.
 */
package ua.gov.lanrodex.models.reception.appointment.schedule

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * All properties are nullable and default to null, and list elements may be null too, so callers
 * must null-check at each level. Only namePers is a var, so it can be reassigned after decoding,
 * and equals, hashCode and copy still use it. StartDt and EndDt stay raw strings and are not
 * parsed.
 */
data class ScheduleItem(

    @field:SerializedName("Items")
    val items: List<ScheduleItem?>? = null,

    @field:SerializedName("Room")
    val room: String? = null,

    @field:SerializedName("InspectorName")
    val inspectorName: String? = null,

    @field:SerializedName("ThemaId")
    val themaId: Int? = null,

    @field:SerializedName("Src")
    val src: String? = null,

    @field:SerializedName("OrgName")
    val orgName: String? = null,

    @field:SerializedName("Duration")
    val duration: Int? = null,

    @field:SerializedName("StatusName")
    val statusName: String? = null,

    @field:SerializedName("NamePers")
    var namePers: String? = null,

    @field:SerializedName("ThemaName")
    val themaName: String? = null,

    @field:SerializedName("OrgId")
    val orgId: Int? = null,

    @field:SerializedName("StartDt")
    val startDt: String? = null,

    @field:SerializedName("EndDt")
    val endDt: String? = null,

    @field:SerializedName("TicketNumber")
    val ticketNumber: String? = null,

    @field:SerializedName("IsMine")
    val isMine: Boolean? = null,

    @field:SerializedName("StatusId")
    val statusId: Int? = null,

    @field:SerializedName("Id")
    val id: Int? = null,

    @field:SerializedName("AuthWithPKI")
    val authWithPKI: Boolean? = null,

    @field:SerializedName("IsInsurer")
    val isInsurer: Boolean? = null
) : Serializable
