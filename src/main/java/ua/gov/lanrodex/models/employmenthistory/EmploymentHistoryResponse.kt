/*
 * Groups a user's employment-history items with attached PfuFile entries and a response time, as
 * parsed by Gson.
 */
package ua.gov.lanrodex.models.employmenthistory

import com.google.gson.annotations.SerializedName
import java.io.Serializable
import ua.gov.lanrodex.models.appeals.PfuFile

/**
 * When their keys are missing, both lists are null rather than empty, so callers must null-check
 * before iterating.
 */
data class EmploymentHistoryResponse(
    @SerializedName("UserId") val userId: Int? = null,
    @SerializedName("Items") val items: List<EmploymentHistoryItem>? = null,
    @SerializedName("ResponseTime") val responseTime: String? = null,
    @SerializedName("Files") val files: List<PfuFile>? = null
) : Serializable
