/*
 * Holds one claim as a flat set of nullable properties that Gson reads from and writes to JSON,
 * using the key given in each @SerializedName annotation. Dates, codes and identifiers stay as raw
 * strings with no parsing. Flags are Boolean, numeric ids and counts are Int, and personal data
 * nests as a PersDataModel object. Every parameter has a default, so Kotlin also generates a
 * no-arg constructor, and any key missing from the JSON leaves its property null.
 */
package ua.gov.lanrodex.models.claim

import com.google.gson.annotations.SerializedName

/**
 * Renaming a Kotlin property does not change the JSON. Editing an annotation value does, because
 * the annotation sets the key. appealEditId has no annotation, so under Gson's default naming it
 * is read and written under its own property name, and renaming it changes that key. Gson skips
 * null properties when writing by default, so unset fields are left out rather than sent as null.
 * As a data class, equals, hashCode and copy cover every constructor property, including
 * appealEditId. Because all of them are var, changing one after storing the object in a hash-based
 * set or map makes it impossible to find there.
 */
data class Claim(
    @SerializedName("X_INV_DT_STOP")
    var xinvdtstop: String? = null,
    @SerializedName("VPP_FILIA_CODE")
    var vppfiliacode: String? = null,
    @SerializedName("X_NUMIDENT")
    var xnumident: String? = null,
    @SerializedName("X_OTHER_PENS")
    var xotherpens: String? = null,
    @SerializedName("X_AGREE")
    var xagree: Boolean? = null,
    @SerializedName("CreateDt")
    var createdt: String? = null,
    @SerializedName("X_KNOW")
    var xknow: Boolean? = null,
    @SerializedName("X_PP_WANTED")
    var xppwanted: String? = null,
    @SerializedName("X_NAME")
    var xname: String? = null,
    @SerializedName("X_PATRONYMIC_BRW1")
    var xpatronymicbrw1: String? = null,
    @SerializedName("X_PATRONYMIC_BRW2")
    var xpatronymicbrw2: String? = null,
    @SerializedName("X_LAW")
    var xlaw: String? = null,
    @SerializedName("X_PENS_TYPE")
    var xpenstype: String? = null,
    @SerializedName("X_NAME_BRW2")
    var xnamebrw2: String? = null,
    @SerializedName("VPP_FBANK_MIL")
    var vppfbankmil: Int? = null,
    @SerializedName("X_NAME_BRW1")
    var xnamebrw1: String? = null,
    @SerializedName("X_INV_SUB_GROUP")
    var xinvsubgroup: String? = null,
    @SerializedName("X_REG_ADDR")
    var xregaddr: String? = null,
    @SerializedName("VPP_FILIA_ADR")
    var vppfiliaadr: String? = null,
    @SerializedName("X_HOLDERS")
    var xholders: Int? = null,
    @SerializedName("X_BANK_NAME")
    var xbankname: String? = null,
    @SerializedName("X_HAS_EMAIL_INFORM")
    var xhasemailinform: Boolean? = null,
    @SerializedName("X_SURNAME")
    var xsurname: String? = null,
    @SerializedName("X_PASS_DT")
    var xpassdt: String? = null,
    @SerializedName("X_NUMIDENT_BRW1")
    var xnumidentbrw1: String? = null,
    @SerializedName("X_NUMIDENT_BRW2")
    var xnumidentbrw2: String? = null,
    @SerializedName("X_INV_GROUP")
    var xinvgroup: String? = null,
    @SerializedName("VPP_PIB_LAT")
    var vpppiblat: String? = null,
    @SerializedName("TerOrgId")
    var terorgid: Int? = null,
    @SerializedName("VPP_IS_RST_ACSK")
    var vppisrstacsk: Boolean? = null,
    @SerializedName("X_PASS_GET")
    var xpassget: String? = null,
    @SerializedName("X_HAS_SMS_INFORM")
    var xhassmsinform: Boolean? = null,
    @SerializedName("X_SURNAME_BRW1")
    var xsurnamebrw1: String? = null,
    @SerializedName("X_SURNAME_BRW2")
    var xsurnamebrw2: String? = null,
    @SerializedName("X_WORKING")
    var xworking: String? = null,
    @SerializedName("X_EMAIL")
    var xemail: String? = null,
    @SerializedName("X_BANK_ACC")
    var xbankacc: String? = null,
    @SerializedName("X_LIVE_ADDR")
    var xliveaddr: String? = null,
    @SerializedName("DocumentType")
    var documenttype: String? = null,
    @SerializedName("X_INTRODUCER")
    var xintroducer: String? = null,
    @SerializedName("VPP_FILIA_NAME")
    var vppfilianame: String? = null,
    @SerializedName("X_PATRONYMIC")
    var xpatronymic: String? = null,
    @SerializedName("X_PAY_VAR")
    var xpayvar: String? = null,
    @SerializedName("X_PENS_TYPE_R")
    var xpenstyper: String? = null,
    @SerializedName("X_FEATURE")
    var xfeature: String? = null,
    @SerializedName("X_PHONE")
    var xphone: String? = null,
    @SerializedName("X_PASS_SER_NO")
    var xpassserno: String? = null,
    @SerializedName("VPP_GBANK_MIL")
    var vppgbankmil: Int? = null,
    @SerializedName("X_PENS_TYPE_O")
    var xpenstypeo: String? = null,
    @SerializedName("X_NOTE")
    var xnote: String? = null,
    @SerializedName("X_EDDR")
    var xeddr: String? = null,
    @SerializedName("OrgId")
    var orgid: Int? = null,
    @SerializedName("X_BIRT_DT")
    var xbirtdt: String? = null,
    @SerializedName("VPP_FILIA_MFO")
    var vppfiliamfo: String? = null,
    @SerializedName("X_INV_DT_START")
    var xinvdtstart: String? = null,
    @SerializedName("VPP_GID")
    var vppgid: Int? = null,
    @SerializedName("VPP_GID_CODE")
    var vppgidcode: String? = null,
    @SerializedName("VPP_GID_NAME")
    var vppgidname: String? = null,
    @SerializedName("X_TYPE")
    var xType: String? = null,
    @SerializedName("KeyPwd")
    var keyPwd: String? = null,
    @SerializedName("PersDataAppeal")
    var persDataAppeal: PersDataModel? = null,
    @SerializedName("Acsk")
    var acsk: String? = null,
    var appealEditId:Int? = null

)
