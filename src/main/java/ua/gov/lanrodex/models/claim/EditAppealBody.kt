/*
 * Gson writes this edit request with an appeal id, file ids to delete and EditAppealFile entries,
 * and by default it leaves out null fields.
 */
package ua.gov.lanrodex.models.claim

import com.google.gson.annotations.SerializedName

data class EditAppealBody(

    @SerializedName("AppealType")
    val appealType: String? = null,

    @SerializedName("FilesToDelete")
    val filesToDelete: List<Int>? = null,

    @SerializedName("Id")
    val id: Int? = null,

    @SerializedName("Files")
    val files: List<EditAppealFile>? = null
)
