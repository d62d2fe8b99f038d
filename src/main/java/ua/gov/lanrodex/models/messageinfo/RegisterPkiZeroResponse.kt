/*
 * Gson-mapped reply holding two nullable strings read from the JSON keys servercert and secret.
 */
package ua.gov.lanrodex.models.messageinfo

import com.google.gson.annotations.SerializedName

data class RegisterPkiZeroResponse (
    @SerializedName("servercert")
    val serverCert: String? = null,
    @SerializedName("secret")
    val secret: String? = null
)
