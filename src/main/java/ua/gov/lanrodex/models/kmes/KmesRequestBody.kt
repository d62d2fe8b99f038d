/*
 * Carries request fields out as JSON; Gson writes each property under its SerializedName key, so
 * inn becomes REQ_NUMIDENT.
 */
package ua.gov.lanrodex.models.kmes

import com.google.gson.annotations.SerializedName

data class KmesRequestBody(

    @SerializedName("REQ_DT")
    val date: String? = null,

    @SerializedName("REQ_TP")
    val type: String? = null,

    @SerializedName("REQ_EDRPOU")
    val edrpou: String? = null,

    @SerializedName("REQ_NUMIDENT")
    val inn: String? = null,

    @SerializedName("REQ_PIB")
    val name: String? = null
)
