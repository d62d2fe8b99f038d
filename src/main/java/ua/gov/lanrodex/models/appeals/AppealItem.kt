/*
 * Describes one appeal as Gson maps it from JSON, including type, organisation, text, status,
 * number, date, numeric id and a nested AppealData. Every field is nullable and defaults to null,
 * so absent keys stay null.
 */
package ua.gov.lanrodex.models.appeals

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class AppealItem(
    @SerializedName("TypeId")
    val typeId: String? = null,

    @SerializedName("TypeName")
    val typeName: String? = null,

    @Expose(deserialize = false, serialize = false)
    @SerializedName("DataVistsEpp")
    val dataVistsEpp: Any? = null,

    @SerializedName("OrgName")
    val orgName: String? = null,

    @SerializedName("Text")
    val text: String? = null,

    @SerializedName("StatusName")
    val statusName: String? = null,

    @SerializedName("Data")
    val data: AppealData? = null,

    @SerializedName("Source")
    val source: String? = null,

    @Expose(deserialize = false, serialize = false)
    @SerializedName("DataVists")
    val dataVists: Any? = null,

    @Expose(deserialize = false, serialize = false)
    @SerializedName("DataPensAppeal")
    val dataPensAppeal: Any? = null,

    @SerializedName("Number")
    val number: String? = null,

    @SerializedName("AppealDate")
    val appealDate: String? = null,

    @SerializedName("Id")
    val id: Int? = null,

    @SerializedName("Subsys")
    val subSys: String? = null,

    @SerializedName("ViewStatus")
    var viewStatus: String? = null
) : Serializable
