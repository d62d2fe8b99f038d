/*
 * Gson envelope carrying a user id, a response time and a list of SalaryYearItem records.
 */
package ua.gov.lanrodex.models.salary

import com.google.gson.annotations.SerializedName

data class SalaryResponse(

    @SerializedName("UserId") val userId: Int? = null,
    @SerializedName("Items") val items: List<SalaryYearItem>? = null,
    @SerializedName("ResponseTime") val responseTime: String? = null

)
