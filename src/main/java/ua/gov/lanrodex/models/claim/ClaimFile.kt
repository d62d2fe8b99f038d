/*
 * Gson maps a claim file's content, signature and metadata to and from JSON, while the extra
 * fields hold display and deletion state. The secondary constructor turns an appeal file into an
 * entry that is marked as coming from an appeal and cannot be deleted.
 */
package ua.gov.lanrodex.models.claim

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import ua.gov.lanrodex.models.appeals.PfuFile

data class ClaimFile(

    @SerializedName("SignContent")
    var signContent: String? = null,

    @SerializedName("DataContent")
    var dataContent: String? = null,

    @SerializedName("FileName")
    var fileName: String? = null,

    @SerializedName("Name")
    var name: String? = null,

    @SerializedName("FileType")
    var fileType: String? = null,

    @SerializedName("ContentType")
    var contentType: String? = null,

    @SerializedName("FileSize")
    var fileSize: Int? = null,

    @SerializedName("Content")
    var content: String? = null,

    var fileNameUi: String? = null,

    @Expose(serialize = false, deserialize = false)
    var fileTypeUi: String? = null,

    @Expose(serialize = false, deserialize = false)
    var canDeleteFile: Boolean = true,

    @Expose(serialize = false, deserialize = false)
    var path: String? = null,

    @Expose(serialize = false, deserialize = false)
    var isAppealFile: Boolean = false,

    @Expose(serialize = false, deserialize = false)
    var appealFileId: String? = null
) {

    /**
     * Only the type code, type name, file name and id are copied, so content, signature and size
     * stay null.
     */
    constructor(appealFile: PfuFile) : this() {
        isAppealFile = true
        canDeleteFile = false
        fileType = appealFile.typecode
        fileTypeUi = appealFile.typename
        fileNameUi = appealFile.filename
        appealFileId = appealFile.id
    }
}
