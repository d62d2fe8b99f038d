/*
 * Holds a secret and a server certificate as strings, both empty by default.
 */
package ua.gov.lanrodex.models.auth

data class PkiZeroResponse(
    val secret: String = "",
    val servercert: String = ""
)
