/*
 * Holds the one optional url from a response, or null when absent.
 */
package ua.gov.lanrodex.models.govid

data class GovIdResponse(
    val url: String? = null,
)
