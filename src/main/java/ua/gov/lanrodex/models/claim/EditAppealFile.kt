package ua.gov.lanrodex.models.claim

import c.c.c.a.c_2

/**
 * Every field defaults to null, so an instance built with no arguments has none of the three
 * values set.
 */
data class EditAppealFile(@c_2("SignId") val signId: Int? = null,
                          @c_2("FileType") val fileType: String? = null,
                          @c_2("FileId") val fileId: Int? = null)
