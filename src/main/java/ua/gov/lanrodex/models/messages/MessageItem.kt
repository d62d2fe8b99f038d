/*
 * Gson model of one message, read from PascalCase JSON keys; every field is nullable and defaults
 * to null.
 */
package ua.gov.lanrodex.models.messages

import com.google.gson.annotations.SerializedName

data class MessageItem(
  @SerializedName("NtmText")
  val ntmText: String? = null,
  @SerializedName("NtmId")
  val ntmId: Int? = null,
  @SerializedName("ViewStatus")
  var viewStatus: String? = null,
  @SerializedName("NtmRegisterDt")
  val ntmRegisterDt: String? = null
)
