/*
 * Maps an address object from JSON through Gson, with every field nullable and defaulting to null
 * when its key is absent. Serializable lets it be stored in a Bundle or Intent.
 */
package ua.gov.lanrodex.models

import com.google.gson.annotations.SerializedName

import app.claim.core.state.AppUtils

import java.io.Serializable

import ua.gov.lanrodex.App
import ua.gov.lanrodex.R

data class RzoAddress(
    @SerializedName("Building") val building: String? = null,
    @SerializedName("TypeId") val typeId: Int? = null,
    @SerializedName("TypeName") val typeName: String? = null,
    @SerializedName("City") val city: String? = null,
    @SerializedName("Koatuu") val koatuu: String? = null,
    @SerializedName("Appartment") val appartment: String? = null,
    @SerializedName("Note") val note: String? = null,
    @SerializedName("Country") val country: String? = null,
    @SerializedName("Region") val region: String? = null,
    @SerializedName("Street") val street: String? = null,
    @SerializedName("Block") val block: String? = null,
    @SerializedName("PostCode") val postCode: String? = null,
    @SerializedName("District") val district: String? = null
): Serializable {
    /**
     * The text has three lines: the type name, then country, city, the post code label and the
     * code, then street, building and apartment. Null country, city and street go through
     * AppUtils.defaultString, while the others become empty, and reading App.appContext requires
     * the application to be set up.
     */
    override fun toString(): String = typeName.orEmpty() + "\n" +
            (country ?: AppUtils.defaultString("")) + " " + (city ?: AppUtils.defaultString(""))  + " " +
            App.appContext.getString(R.string.post_code) + (postCode ?: "") + "\n" +
            (street ?: AppUtils.defaultString("")) + " " + ((building ?: "")) + " " +
            (appartment ?: "")
}
