package app.vpp.response

import com.google.gson.annotations.SerializedName

/**
 * The pension card (VPP) appeal form: what GET DataForVpp prefills, what the steps of the appeal
 * fill in, what the PDF template shows and what is signed and sent. Every field is nullable, so a
 * key missing from the JSON leaves it null.
 */
data class BankDirectory(
    // Applicant (step one)
    @SerializedName("OpfuId") var pfuRegionId: Int? = null,
    @SerializedName("SexId") var sexId: String? = null,
    @SerializedName("Surname") var lastName: String? = null,
    @SerializedName("Name") var firstName: String? = null,
    @SerializedName("Patronymic") var patronymic: String? = null,
    @SerializedName("PibLat") var latinName: String? = null,
    /** "yyyy-MM-dd", or the server's "yyyy-MM-ddTHH:mm:ss". */
    @SerializedName("BirthDt") var dateOfBirth: String? = null,
    @SerializedName("Phone") var phoneNumber: String? = null,
    @SerializedName("Email") var email: String? = null,
    @SerializedName("DocumentNumber") var documentNumber: String? = null,

    // Identity document (step two); the date is "yyyy-MM-dd"
    @SerializedName("PassSerNo") var passportSerial: String? = null,
    @SerializedName("PassDt") var passportDate: String? = null,
    @SerializedName("PassGet") var passportIssuer: String? = null,
    @SerializedName("Numident") var identNumber: String? = null,
    @SerializedName("PensType") var pensType: String? = null,

    // Registered address (step two)
    @SerializedName("LiveRegion") var liveRegion: String? = null,
    @SerializedName("LiveDistrict") var liveDistrict: String? = null,
    @SerializedName("LiveCity") var liveCity: String? = null,
    @SerializedName("LiveStreet") var liveStreet: String? = null,
    @SerializedName("LiveHouse") var liveHouse: String? = null,
    @SerializedName("LiveBlock") var liveBlock: String? = null,
    @SerializedName("LiveFlat") var liveFlat: String? = null,
    @SerializedName("LiveIndex") var liveIndex: String? = null,
    @SerializedName("LiveExtra") var liveExtra: String? = null,

    // Actual address (step two)
    @SerializedName("RealRegion") var realRegion: String? = null,
    @SerializedName("RealDistrict") var realDistrict: String? = null,
    @SerializedName("RealCity") var realCity: String? = null,
    @SerializedName("RealStreet") var realStreet: String? = null,
    @SerializedName("RealHouse") var realHouse: String? = null,
    @SerializedName("RealBlock") var realBlock: String? = null,
    @SerializedName("RealFlat") var realFlat: String? = null,
    @SerializedName("RealIndex") var realIndex: String? = null,
    @SerializedName("RealExtra") var realExtra: String? = null,

    // Payment and bank (step two)
    @SerializedName("PayType") var payType: String? = null,
    @SerializedName("PayValue") var payValue: String? = null,
    @SerializedName("AccountNumber") var accountNumber: String? = null,
    @SerializedName("BankId") var bankId: Int? = null,
    @SerializedName("BankName") var bankName: String? = null,
    @SerializedName("BankBranchName") var bankBranchName: String? = null,
    @SerializedName("BranchAddr1") var branchAddrPart1: String? = null,
    @SerializedName("BranchAddr2") var branchAddrPart2: String? = null,

    // Disability, as the server has it (prefill only)
    @SerializedName("InvGroup") var groupCode: String? = null,
    @SerializedName("InvSubgroup") var subgroupCode: String? = null,
    @SerializedName("InvDtStop") var stopDate: String? = null,
    @SerializedName("InvReason1") var disabilityReason1: String? = null,
    @SerializedName("InvReason2") var disabilityReason2: String? = null,
    @SerializedName("InvDisorders") var disorders: String? = null,

    // Consents (step four)
    @SerializedName("PersonalDataChecked") var personalDataChecked: Boolean? = null,
    @SerializedName("PensCardAgreementChecked") var penCardAgreementChecked: Boolean? = null
)
