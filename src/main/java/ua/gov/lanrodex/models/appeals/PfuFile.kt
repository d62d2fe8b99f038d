package ua.gov.lanrodex.models.appeals

import com.google.gson.annotations.SerializedName
import ua.gov.lanrodex.models.kmes.KmesFilesItem
import java.io.Serializable

/**
 * A file attached to an appeal, a reply, an employment history or a KMES request. Serializable,
 * because appeals travel in navigation bundles with their files.
 */
data class PfuFile(
    @SerializedName("Name")
    var name: String? = null,

    @SerializedName("FileName")
    var filename: String? = null,

    @SerializedName("Id")
    var id: String? = null,

    @SerializedName("EaId")
    var eaid: String? = null,

    @SerializedName("TypeCode")
    var typecode: String? = null,

    @SerializedName("TypeName")
    var typename: String? = null
) : Serializable {

    /**
     * A KMES request file: its electronic-archive id serves as both the file id and the eaId.
     */
    constructor(kmesFile: KmesFilesItem) : this(
        name = kmesFile.rFNAME,
        filename = kmesFile.rFNAME,
        id = kmesFile.rFELARCHIDN,
        eaid = kmesFile.rFELARCHIDN
    )
}
