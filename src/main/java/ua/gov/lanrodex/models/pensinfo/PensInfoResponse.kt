/*
 * Holds one pension information response decoded by Gson: each property is filled from the JSON
 * key named in its SerializedName annotation, and keys missing from the payload leave the property
 * null. Experience counts arrive as Int, the two pension sums as Double, and all dates and most
 * other values stay as unparsed strings, so any formatting or parsing happens wherever the object
 * is read.
 */
package ua.gov.lanrodex.models.pensinfo

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class PensInfoResponse(

	@field:SerializedName("AwardOrgName")
	val awardOrgName: String? = null,

	@field:SerializedName("BankName")
	val bankName: String? = null,

	@field:SerializedName("ExpYears")
	val expYears: Int? = null,

	@field:SerializedName("PensTypeName")
	val pensTypeName: String? = null,

	@field:SerializedName("Name")
	val name: String? = null,

	@field:SerializedName("SexName")
	val sexName: String? = null,

	@field:SerializedName("LsNumber")
	val lsNumber: String? = null,

	@field:SerializedName("PaymentType")
	val paymentType: String? = null,

	@field:SerializedName("ResponseTime")
	val responseTime: String? = null,

	@field:SerializedName("InfoSrc")
	val infoSrc: String? = null,

	@field:SerializedName("Protocol")
	val protocol: String? = null,

	@field:SerializedName("Files")
	val files: List<FilesItem>? = null,

	@field:SerializedName("ExpMonthes")
	val expMonthes: Int? = null,

	@field:SerializedName("PensSumForPay")
	val pensSumForPay: Double? = null,

	@field:SerializedName("Debits")
	val debits: List<DebitsItem>? = null,

	@field:SerializedName("LastPayDate")
	val lastPayDate: String? = null,

	@field:SerializedName("StagForRight")
	val stagForRight: String? = null,

	@field:SerializedName("LastPayMonth")
	val lastPayMonth: String? = null,

	@field:SerializedName("NextPayDate")
	val nextPayDate: String? = null,

	@field:SerializedName("ExpDays")
	val expDays: Int? = null,

	@field:SerializedName("Termin")
	val termin: String? = null,

	@field:SerializedName("BankAccount")
	val bankAccount: String? = null,

	@field:SerializedName("PostIndex")
	val postIndex: String? = null,

	@field:SerializedName("StagForCalc")
	val stagForCalc: String? = null,

	@field:SerializedName("LsStartDt")
	val lsStartDt: String? = null,

	@field:SerializedName("Credits")
	val credits: List<DebitsItem>? = null,

	@field:SerializedName("ExpFull")
	val expFull: String? = null,

	@field:SerializedName("UserId")
	val userId: Int? = null,

	@field:SerializedName("FullName")
	val fullName: String? = null,

	@field:SerializedName("PensSumAppointed")
	val pensSumAppointed: Double? = null,

	@field:SerializedName("AwardDt")
	val awardDt: String? = null,

	@field:SerializedName("Patronymic")
	val patronymic: String? = null,

	@field:SerializedName("Earnings")
	val earnings: String? = null,

	@field:SerializedName("Surname")
	val surname: String? = null,

	@field:SerializedName("BankFilialName")
	val bankFilialName: String? = null,

	@field:SerializedName("BirthDate")
	val birthDate: String? = null
): Serializable
