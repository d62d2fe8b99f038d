/*
 * Holds a person's profile record as it arrives in JSON, with each property bound to its
 * capitalised wire key through Gson's SerializedName, so Kotlin names can change without touching
 * the mapping. Every property is nullable and defaults to null, so a key missing from the payload
 * reads as null rather than failing. The class is a plain value carrier, and its nested addresses,
 * documents and transit items come from the shared models package.
 */
package ua.gov.lanrodex.models.profile

import com.google.gson.annotations.SerializedName
import ua.gov.lanrodex.models.RzoAddress
import ua.gov.lanrodex.models.RzoDoc
import ua.gov.lanrodex.models.RzoTransitItem
import java.io.Serializable

/**
 * Because every constructor parameter has a default, Kotlin also emits a no-argument constructor,
 * which lets Gson build the object before filling fields and keeps absent keys null. Serializable
 * only works end to end if RzoAddress, RzoDoc and RzoTransitItem are serializable too, since Java
 * serialization walks the nested lists and objects.
 */
data class ProfileResponse(
    @SerializedName("AnketDate")
    val anketDate: String? = null,
    @SerializedName("Email")
    val email: String? = null,
    @SerializedName("LastTransitDt")
    val lastTransitDt: String? = null,
    @SerializedName("ExpYears")
    val expYears: Int? = null,
    @SerializedName("Name")
    val name: String? = null,
    @SerializedName("SexName")
    val sexName: String? = null,
    @SerializedName("Addresses")
    val addresses: List<RzoAddress>? = null,
    @SerializedName("DocElectroPens")
    val docElectroPens: RzoDoc? = null,
    @SerializedName("Phone")
    val phone: String? = null,
    @SerializedName("IsTaxpayer")
    val isTaxpayer: Boolean? = null,
    @SerializedName("AddressRegister")
    val addressRegister: RzoAddress? = null,
    @SerializedName("DocInsur")
    val docInsur: RzoDoc? = null,
    @SerializedName("DocPens")
    val docPens: RzoDoc? = null,
    @SerializedName("ResponseTime")
    val responseTime: String? = null,
    @SerializedName("ExpMonthes")
    val expMonthes: Int? = null,
    @SerializedName("DocPassport")
    val docPassport: RzoDoc? = null,
    @SerializedName("IsNotFull")
    val isNotFull: Boolean? = null,
    @SerializedName("LastContribDt")
    val lastContribDt: String? = null,
    @SerializedName("ExpDays")
    val expDays: Int? = null,
    @SerializedName("Transit")
    val transit: List<RzoTransitItem>? = null,
    @SerializedName("Nationality")
    val nationality: String? = null,
    @SerializedName("IsMigrant")
    val isMigrant: Boolean? = null,
    @SerializedName("AddressLive")
    val addressLive: RzoAddress? = null,
    @SerializedName("ExpFull")
    val expFull: String? = null,
    @SerializedName("AddressBorn")
    val addressBorn: RzoAddress? = null,
    @SerializedName("UserId")
    val userId: Int? = null,
    @SerializedName("FullName")
    val fullName: String? = null,
    @SerializedName("IsPention")
    val isPention: Boolean? = null,
    @SerializedName("LastRouteName")
    val lastRouteName: String? = null,
    @SerializedName("Docs")
    val docs: List<RzoDoc>? = null,
    @SerializedName("RegNumber")
    val regNumber: String? = null,
    @SerializedName("Patronymic")
    val patronymic: String? = null,
    @SerializedName("Fax")
    val fax: String? = null,
    @SerializedName("AwardDt")
    val awardDt: String? = null,
    @SerializedName("Surname")
    val surname: String? = null,
    @SerializedName("BirthDate")
    val birthDate: String? = null
) : Serializable
