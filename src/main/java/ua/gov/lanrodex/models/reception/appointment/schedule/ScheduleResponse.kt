/*
 * Wraps the decoded, nullable list of schedule entries together with a date kept as a raw string.
 */
package ua.gov.lanrodex.models.reception.appointment.schedule

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class ScheduleResponse(

	@field:SerializedName("Items")
	val items: List<ScheduleItem?>? = null,

	@field:SerializedName("DateStr")
	val dateStr: String? = null

) : Serializable
