/*
 * Gson model of a response carrying expiry info, a user id, a BankDirectory under the Data key and
 * a response time; all fields are nullable with null defaults.
 */
package app.vpp.response

import com.google.gson.annotations.SerializedName

data class GetVppResponse (
    @SerializedName("ExpiredInfo") val expiredInfo: String? = null,
    @SerializedName("UserId") val userId: Int? = null,
    @SerializedName("Data") val quaviNixAppealEntity: BankDirectory? = null,
    @SerializedName("ResponseTime") val responseTime: String? = null
) {
    override fun toString(): String {
        return "GetVppResponse(expiredInfo=$expiredInfo, userId=$userId, quaviNixAppealEntity=$quaviNixAppealEntity, responseTime=$responseTime)"
    }
}
