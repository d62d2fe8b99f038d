/*
 * Holds one appeal message from JSON: id, creation time, text, author and attached files, all
 * nullable.
 */
package ua.gov.lanrodex.models.appeals

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Java serialization succeeds only if every PfuFile in files is Serializable too.
 */
data class AppealMessage(
    @SerializedName("Id")
    val id: Int? = null,

    @SerializedName("CreateDt")
    val createdt: String? = null,

    @SerializedName("Text")
    val text: String? = null,

    @SerializedName("Who")
    val who: String? = null,

    @SerializedName("Files")
    val files: List<PfuFile>? = null
) : Serializable
