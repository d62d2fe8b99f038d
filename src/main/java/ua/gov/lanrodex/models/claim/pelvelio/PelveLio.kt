/*
 * Gson data holder whose properties bind to the JSON keys named in each @SerializedName; every
 * field is a nullable String left null when its key is absent.
 */
package ua.gov.lanrodex.models.claim.pelvelio

import com.google.gson.annotations.SerializedName

/**
 * Some properties differ from their keys, such as StartPeriodDt binding to docDateFrom and
 * EndPeriodDt to docDateTo.
 */
data class PelveLio(
        @SerializedName("X_TYPE") var xType: String? = null,
        @SerializedName("X_SURNAME") var xSurname: String? = null,
        @SerializedName("X_NAME") var xName: String? = null,
        @SerializedName("X_PATRONYMIC") var xPatronymic: String? = null,
        @SerializedName("X_PHONE") var phoneNumber: String? = null,
        @SerializedName("PeriodMonthes") var periodMonthes: String? = null,
        @SerializedName("StartPeriodDt") var docDateFrom: String? = null,
        @SerializedName("X_NUMIDENT") var xNumident: String? = null,
        @SerializedName("EndPeriodDt") var docDateTo: String? = null

)
