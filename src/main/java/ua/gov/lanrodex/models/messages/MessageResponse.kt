/*
 * Gson model of a message response: user id, response time, and lists parsed from Items and
 * StrongItems.
 */
package ua.gov.lanrodex.models.messages

import com.google.gson.annotations.SerializedName

data class MessageResponse(
  @SerializedName("UserId")
  val userId: Int? = null,
  @SerializedName("Items")
  val messages: ArrayList<MessageItem>? = null,
  @SerializedName("ResponseTime")
  val responseTime: String? = null,
  @SerializedName("StrongItems")
  val strongItems: ArrayList<StrongItemsItem>? = null
)
