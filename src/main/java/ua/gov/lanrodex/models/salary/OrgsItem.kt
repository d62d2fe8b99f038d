/*
 * Gson maps one entry of SalaryYearItem.orgs, holding Numident, Name and three lists of numbers or
 * flags.
 */
package ua.gov.lanrodex.models.salary

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Any list may be null when its key is absent; Serializable lets it nest inside a serialized
 * SalaryYearItem.
 */
data class OrgsItem(
    @SerializedName("Numident") val numident: String? = null,
    @SerializedName("ForTax") val forTax: List<Double>? = null,
    @SerializedName("Income") val income: List<Double>? = null,
    @SerializedName("ForTaxFlag") val forTaxFlag: List<Boolean>? = null,
    @SerializedName("Name") val name: String? = null
) : Serializable
