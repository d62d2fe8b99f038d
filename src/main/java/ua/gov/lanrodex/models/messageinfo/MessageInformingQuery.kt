/*
 * Gson-mapped request of three nullable strings; the property acskAddress is written and read
 * under the JSON key acsk.
 */
package ua.gov.lanrodex.models.messageinfo

import com.google.gson.annotations.SerializedName

data class MessageInformingQuery (
        @SerializedName("Login")
        var login: String? = null,

        @SerializedName("CryptData")
        var cryptData: String? = null,

        @SerializedName("acsk")
        var acskAddress: String? = null

)
