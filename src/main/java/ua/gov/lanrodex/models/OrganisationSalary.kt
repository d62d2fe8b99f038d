/*
 * Holds one organisation's salary and pension amounts with an optional tax flag.
 */
package ua.gov.lanrodex.models

data class OrganisationSalary (
    val orgName: String,
    val salary: Double,
    val pension: Double,
    val taxFlag :Boolean?,
)
