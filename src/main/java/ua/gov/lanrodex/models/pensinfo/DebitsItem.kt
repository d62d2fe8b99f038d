/*
 * Gson fills sum and name from the JSON keys Sum and Name, and absent keys stay null.
 */
package ua.gov.lanrodex.models.pensinfo

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class DebitsItem(
	@SerializedName("Sum")
	val sum: Double? = null,

	@SerializedName("Name")
    val name: String? = null,
) : Serializable
