package ua.gov.lanrodex.models.appealsimple

import com.google.gson.annotations.SerializedName

/**
 * The simple appeal form, saved as JSON under the "SimpleAppeal" preference between the two steps
 * and sent with its files. Ids are the dictionary ids of the chosen spinner entries.
 */
class SimpleAppeal {
    @SerializedName("Email")
    var email: String? = null

    @SerializedName("Fax")
    var fax: String? = null

    @SerializedName("Address")
    var address: String? = null

    @SerializedName("Text")
    var text: String? = null

    @SerializedName("UserType")
    var userType: String? = null

    @SerializedName("CreateDt")
    var createDt: String? = null

    @SerializedName("IsSecondary")
    var isSecondary: Boolean? = null

    /**
     * Numeric dictionary ids. A null id is left out of the JSON by Gson's defaults.
     */
    @SerializedName("OrgId")
    var orgId: Int? = null

    @SerializedName("SendType")
    var sendType: Int? = null

    @SerializedName("TypeId")
    var typeId: Int? = null
}
