/*
 * Gson model of one file entry, mapping three nullable properties onto PascalCase JSON keys.
 */
package ua.gov.lanrodex.models.claim

import com.google.gson.annotations.SerializedName

data class EditAppealFile(@SerializedName("SignId") val signId: Int? = null,
                          @SerializedName("FileType") val fileType: String? = null,
                          @SerializedName("FileId") val fileId: Int? = null)
