package ua.gov.lanrodex.models.claim

import c.c.c.a.c_2

/**
 * header carries no c_2 annotation and defaults to false, unlike the annotated fields.
 */
data class Reference(@c_2("Id") val id: String? = null,
                     @c_2("Code") val code: String? = null,
                     @c_2("Caption") val caption: String? = null,
                     @c_2("IsBlocked") val isBlocked: Boolean? = null,
                     @c_2("Name") val name: String? = null,
                     var header: Boolean = false)
{
    /**
     * True only when code is exactly "T"; a null code or any other value gives false.
     */
    fun isRequiredFile(): Boolean{
        return code != null && code == "T"
    }
}
