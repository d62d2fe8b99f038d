/*
 * Holds one file entry that Gson reads from capitalised JSON keys, and every field is nullable, so
 * a missing key leaves null.
 */
package ua.gov.lanrodex.models.pensinfo

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class FilesItem(

    @SerializedName("TypeName")
    val typeName: String? = null,

    @SerializedName("TypeCode")
    val typeCode: String? = null,

    @SerializedName("FileName")
    val fileName: String? = null,

    @SerializedName("EAId")
    val eAId: String? = null,

    @SerializedName("Id")
    val id: String? = null,

    @SerializedName("CreateDate")
    val createDate: String ?= null,
) : Serializable
