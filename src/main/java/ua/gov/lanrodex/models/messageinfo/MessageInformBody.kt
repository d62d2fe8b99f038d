/*
 * Holds flags and contact strings as a Gson-mapped data class; @SerializedName binds each property
 * to a fixed JSON key, so renaming a property leaves the JSON format unchanged.
 */
package ua.gov.lanrodex.models.messageinfo

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin also generates a no-argument constructor; when keys are
 * missing, flags stay false, strings stay empty and acsk stays null.
 */
data class MessageInformBody (
        @SerializedName("acsk")
        var acsk: String? = null,
        @SerializedName("IsSendSms")
        var isSendSms: Boolean = false,
        @SerializedName("Email")
        var email: String? = "",
        @SerializedName("IsEmailChanged")
        var isEmailChanged: Boolean = false,
        @SerializedName("IsSendEmail")
        var isSendEmail: Boolean = false,
        @SerializedName("SendEmail")
        var sendEmail: String? = "",
        @SerializedName("IsPhoneChanged")
        var isPhoneChanged: Boolean = false,
        @SerializedName("Phone")
        var phone: String? = "",
        @SerializedName("SendPhone")
        var sendPhone: String? = "",
        @SerializedName("IsSendMsgChanged")
        var isSendMsgChanged: Boolean = false
)
