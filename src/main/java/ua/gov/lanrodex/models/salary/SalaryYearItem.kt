/*
 * Gson maps one year's entry: the Year number, a ForPens list and nested OrgsItem entries.
 */
package ua.gov.lanrodex.models.salary

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class SalaryYearItem(
    @SerializedName("Year") val year: Int? = null,
    @SerializedName("ForPens") val forPens: List<Double>? = null,
    @SerializedName("Orgs") val orgs: List<OrgsItem>? = null
) : Serializable
