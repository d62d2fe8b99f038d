/*
 * Carries feedback fields that Gson serializes under the uppercase keys named in each
 * SerializedName annotation.
 */
package ua.gov.lanrodex.models.feedback

import com.google.gson.annotations.SerializedName

/**
 * Kotlin callers must pass the three Int fields because they have no default, though null is
 * allowed; every String field defaults to null.
 */
data class FeedbackBody(
    @SerializedName("SessionId") val sessionId: String? = null,
    @SerializedName("QCS_ORG") val qcs_org: Int?,
    @SerializedName("QCS_ORG_SC") val qcs_org_sc: Int?,
    @SerializedName("QCS_WU") val qcs_wu: Int?,
    @SerializedName("QCS_WU_NAME") val qcs_wu_name: String? = null,
    @SerializedName("QCS_COMMENT") val qcs_comment: String? = null,
    @SerializedName("QCSR_CODE1") val qcsr_code1: String? = null,
    @SerializedName("QCSR_CODE2") val qcsr_code2: String? = null,
    @SerializedName("QCSR_CODE3") val qcsr_code3: String? = null,
)
