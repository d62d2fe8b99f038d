/*
 * Gson model of a StrongItems entry: message text and date, plus content with MIME type, id and
 * file name.
 */
package ua.gov.lanrodex.models.messages

import com.google.gson.annotations.SerializedName

/**
 * NtmId is a String here, unlike the Int in MessageItem.
 */
data class StrongItemsItem(
  @SerializedName("NtmId")
  val ntmId: String? = null,
  @SerializedName("Content")
  val content: String? = null,
  @SerializedName("NtmcMimeType")
  val ntmcMimeType: String? = null,
  @SerializedName("NtmcId")
  val ntmcId: String? = null,
  @SerializedName("NtmText")
  val ntmText: String? = null,
  @SerializedName("NtmRegisterDt")
  val ntmRegisterDt: String? = null,
  @SerializedName("NtmcFileName")
  val ntmcFileName: String? = null
)
