package ua.gov.lanrodex.models.claim.pelvelio

import com.google.gson.annotations.SerializedName
import java.util.ArrayList

/**
 * Request body for a digital document; "Data" nests a PelveLio, while "CryptData" and
 * "CryptFiles" carry plain strings. Every field may be null.
 */
data class PelveLioQuery(
        @SerializedName("CryptFiles") var docsList: ArrayList<String>? = null,
        @SerializedName("acsk") var acskAddress: String? = null,
        @SerializedName("Data") var data: PelveLio? = null,
        @SerializedName("CryptData") var cryptData :String? = null,
        @SerializedName("SessionId") var sessionId: String? = null
)
