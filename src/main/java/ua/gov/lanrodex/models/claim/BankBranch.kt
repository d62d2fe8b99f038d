/*
 * Gson fills this record from JSON keys with the VPP_ prefix, and an absent key leaves its field
 * null.
 */
package ua.gov.lanrodex.models.claim

import com.google.gson.annotations.SerializedName

/**
 * The id field is read from the VPP_FBANK_MIL key rather than from a FILIA key.
 */
data class BankBranch(

    @SerializedName("VPP_FILIA_ADR")
    val vppfiliaadr: String? = null,

    @SerializedName("VPP_FILIA_MFO")
    val vppfiliamfo: String? = null,

    @SerializedName("VPP_FILIA_CODE")
    val vppfiliacode: String? = null,

    @SerializedName("VPP_FBANK_MIL")
    val id: Int? = null,

    @SerializedName("VPP_FILIA_NAME")
    val vppfilianame: String? = null,
)
