/*
 * Holds one transit record parsed by Gson, mapping capitalized JSON keys to nullable strings that
 * default to null.
 */
package ua.gov.lanrodex.models

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class RzoTransitItem(
	@SerializedName("Note")
	val note: String? = null,

	@SerializedName("RouteName")
	val routeName: String? = null,

	@SerializedName("CrossDate")
	val crossDate: String? = null,

	@SerializedName("Document")
	val document: String? = null
) : Serializable
