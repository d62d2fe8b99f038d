/*
 * Describes one request record read by Gson, matching each upper-case JSON key to a nullable field
 * and nesting attached files as KmesFilesItem entries. Because the class is Serializable, its
 * files list holds KmesFilesItem, which is Serializable as well.
 */
package ua.gov.lanrodex.models.kmes

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Every parameter has a default, so Kotlin emits a no-argument constructor, and a key absent from
 * the JSON leaves its field null.
 */
data class KmesItem(

    @SerializedName("REQ_TP")
    val rEQTP: String? = null,

    @SerializedName("REQ_ID")
    val rEQID: Int? = null,

    @SerializedName("REQ_ST_NAME")
    val rEQSTNAME: String? = null,

    @SerializedName("REQ_ST_COMMENT")
    val rEQSTCOMMENT: String? = null,

    @SerializedName("REQ_PIB")
    val rEQPIB: String? = null,

    @SerializedName("REQ_TP_NAME")
    val rEQTPNAME: String? = null,

    @SerializedName("Files")
    val files: List<KmesFilesItem>? = null,

    @SerializedName("REQ_ST")
    val rEQST: String? = null,

    @SerializedName("REQ_DT")
    val rEQDT: String? = null,

    @SerializedName("REQ_EDRPOU")
    val rEQEDRPOU: String? = null,

    @SerializedName("REQ_NUMIDENT")
    val rEQNUMIDENT: String? = null

) : Serializable
