/*
 * Holds one record of a disability list JSON response, decoded by Gson. Each property is bound to
 * an upper-case JSON key through @SerializedName. Every property is nullable and defaults to null,
 * so any key absent from the response stays null instead of failing.
 */
package ua.gov.lanrodex.models.disabilitylist

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class DisabilityItem(

    @SerializedName("WIC_EXP_DAY")
    val wICEXPDAY: Int? = null,

    @SerializedName("CD_NAME")
    val cDNAME: String? = null,

    @SerializedName("WIC_EXP_MONTH")
    val wICEXPMONTH: Int? = null,

    @SerializedName("WIC_DT_BEGIN")
    val wICDTBEGIN: String? = null,

    @SerializedName("HSP_NUMIDENT")
    val hSPNUMIDENT: String? = null,

    @SerializedName("NP_INSUR_NUM")
    val nPINSURNUM: String? = null,

    @SerializedName("HSP_ADDRESS")
    val hSPADDRESS: String? = null,

    @SerializedName("WIC_DATA_SRC_NAME")
    val wICDATASRCNAME: String? = null,

    @SerializedName("WIC_STATUS_NAME")
    val wICSTATUSNAME: String? = null,

    @SerializedName("WIC_NI")
    val wICNI: Int? = null,

    @SerializedName("CA_ID")
    val cAID: Int? = null,

    @SerializedName("NP_SURNAME")
    val nPSURNAME: String? = null,

    @SerializedName("NI_NAME")
    val nINAME: String? = null,

    @SerializedName("NP_NUMIDENT")
    val nPNUMIDENT: String? = null,

    @SerializedName("ResponseTime")
    val responseTime: String? = null,

    @SerializedName("NP_PATRONYMIC")
    val nPPATRONYMIC: String? = null,

    @SerializedName("NP_NAME")
    val nPNAME: String? = null,

    @SerializedName("WIC_DATA_SRC")
    val wICDATASRC: String? = null,

    @SerializedName("WIC_WORK_TYPE_NAME")
    val wICWORKTYPENAME: String? = null,

    @SerializedName("NI_NUMIDENT")
    val nINUMIDENT: String? = null,

    @SerializedName("WIC_ID")
    val wICID: Int? = null,

    @SerializedName("WIC_NUM")
    val wICNUM: String? = null,

    @SerializedName("WIC_CD")
    val wICCD: Int? = null,

    @SerializedName("UserId")
    val userId: Int? = null,

    @SerializedName("WIC_DT_END")
    val wICDTEND: String? = null,

    @SerializedName("WIC_STATUS")
    val wICSTATUS: String? = null,

    @SerializedName("HSP_NAME")
    val hSPNAME: String? = null,

    @SerializedName("WIC_EXP_MONTH_12")
    val wICEXPMONTH12: Int? = null,

    @SerializedName("WIC_WORK_TYPE")
    val wICWORKTYPE: String? = null,

    @SerializedName("WIC_EXP_YEAR")
    val wICEXPYEAR: Int? = null

): Serializable
