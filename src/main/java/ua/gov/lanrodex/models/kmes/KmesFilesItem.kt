/*
 * Describes one file entry; Gson fills each nullable String field from the upper-case JSON key
 * named in its SerializedName.
 */
package ua.gov.lanrodex.models.kmes

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class KmesFilesItem(
    @SerializedName("RF_ELARCH_IDN")
    val rFELARCHIDN: String? = null,

    @SerializedName("RF_NAME")
    val rFNAME: String? = null,

    @SerializedName("RF_CREATE_DT")
    val rFCREATEDT: String? = null
) : Serializable
