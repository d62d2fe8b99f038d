package ua.gov.lanrodex.models.appeals

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * The body of an appeal. Which fields are filled depends on the appeal's subsystem: the camel-case
 * ones for APPEAL, the VPP* ones for EPP and the VST and RST ones for VISIT (PFUSENDDT and
 * VSTPROCDT serve both EPP and VISIT). Serializable, because the appeal travels in a bundle.
 */
data class AppealData(
    @SerializedName("AppealNumber")
    val appealNumber: String? = null,
    @SerializedName("CreateDt")
    val createDt: String? = null,
    @SerializedName("CloseDt")
    val closeDt: String? = null,
    @SerializedName("OrgName")
    val orgName: String? = null,
    @SerializedName("StatusName")
    val statusName: String? = null,
    @SerializedName("UserType")
    val userType: String? = null,
    @SerializedName("IsSecondary")
    val isSecondary: Boolean? = null,
    @SerializedName("Text")
    val text: String? = null,
    @SerializedName("SendType")
    val sendType: Int? = null,
    @SerializedName("Address")
    val address: String? = null,
    @SerializedName("Fax")
    val fax: String? = null,
    @SerializedName("Email")
    val email: String? = null,
    @SerializedName("Copy1")
    val copy1: Boolean? = null,
    @SerializedName("Copy2")
    val copy2: Boolean? = null,
    @SerializedName("Copy3")
    val copy3: Boolean? = null,
    @SerializedName("Reply")
    val reply: AppealMessage? = null,
    @SerializedName("Files")
    val files: List<PfuFile>? = null,

    // EPP
    @SerializedName("VPPNUM")
    val VPPNUM: Int? = null,
    @SerializedName("VPPAPPEALDT")
    val VPPAPPEALDT: String? = null,
    @SerializedName("VISITTPNAME")
    val VISITTPNAME: String? = null,
    @SerializedName("SOURCETPNAME")
    val SOURCETPNAME: String? = null,
    @SerializedName("VPPORGNAME")
    val VPPORGNAME: String? = null,
    @SerializedName("PFUSENDDT")
    val PFUSENDDT: String? = null,
    @SerializedName("VSTPROCDT")
    val VSTPROCDT: String? = null,
    @SerializedName("VPPSTATUSNAME")
    val VPPSTATUSNAME: String? = null,
    @SerializedName("VPPNUMIDENT")
    val VPPNUMIDENT: String? = null,
    @SerializedName("VPPSURNAME")
    val VPPSURNAME: String? = null,
    @SerializedName("VPPNAME")
    val VPPNAME: String? = null,
    @SerializedName("VPPFATHER")
    val VPPFATHER: String? = null,
    @SerializedName("VPPBIRTHDT")
    val VPPBIRTHDT: String? = null,
    @SerializedName("VPPSEXNAME")
    val VPPSEXNAME: String? = null,
    @SerializedName("VPPPHONE")
    val VPPPHONE: String? = null,
    @SerializedName("VPPMAIL")
    val VPPMAIL: String? = null,
    @SerializedName("VPPISMOVENAME")
    val VPPISMOVENAME: String? = null,
    @SerializedName("VPPADR")
    val VPPADR: String? = null,
    @SerializedName("VPPCNTR")
    val VPPCNTR: String? = null,
    @SerializedName("VPPINDNAME")
    val VPPINDNAME: String? = null,
    @SerializedName("VPPARNAME")
    val VPPARNAME: String? = null,
    @SerializedName("VPPDSTRNAME")
    val VPPDSTRNAME: String? = null,
    @SerializedName("VPPSTLMNAME")
    val VPPSTLMNAME: String? = null,
    @SerializedName("VPPULNAME")
    val VPPULNAME: String? = null,
    @SerializedName("VPPHOUSE")
    val VPPHOUSE: String? = null,
    @SerializedName("VPPCORPUS")
    val VPPCORPUS: String? = null,
    @SerializedName("VPPFLAT")
    val VPPFLAT: String? = null,
    @SerializedName("VPPREALADR")
    val VPPREALADR: String? = null,
    @SerializedName("VPPREALCNTR")
    val VPPREALCNTR: String? = null,
    @SerializedName("VPPREALINDNAME")
    val VPPREALINDNAME: String? = null,
    @SerializedName("VPPREALARNAME")
    val VPPREALARNAME: String? = null,
    @SerializedName("VPPREALDSTRNAME")
    val VPPREALDSTRNAME: String? = null,
    @SerializedName("VPPREALSTLMNAME")
    val VPPREALSTLMNAME: String? = null,
    @SerializedName("VPPREALULNAME")
    val VPPREALULNAME: String? = null,
    @SerializedName("VPPREALHOUSE")
    val VPPREALHOUSE: String? = null,
    @SerializedName("VPPREALCORPUS")
    val VPPREALCORPUS: String? = null,
    @SerializedName("VPPREALFLAT")
    val VPPREALFLAT: String? = null,
    @SerializedName("VPPPASSTPNAME")
    val VPPPASSTPNAME: String? = null,
    @SerializedName("VPPPASSSN")
    val VPPPASSSN: String? = null,
    @SerializedName("VPPPASSREG")
    val VPPPASSREG: String? = null,
    @SerializedName("VPPPASSDT")
    val VPPPASSDT: String? = null,
    @SerializedName("VPPCERTSN")
    val VPPCERTSN: String? = null,
    @SerializedName("VPPCERTREG")
    val VPPCERTREG: String? = null,
    @SerializedName("VPPCERTDT")
    val VPPCERTDT: String? = null,
    @SerializedName("VPPTTRTPNAME")
    val VPPTTRTPNAME: String? = null,
    @SerializedName("VPPTTRSURNAME")
    val VPPTTRSURNAME: String? = null,
    @SerializedName("VPPTTRNAME")
    val VPPTTRNAME: String? = null,
    @SerializedName("VPPTTRFATHER")
    val VPPTTRFATHER: String? = null,
    @SerializedName("VPPNUMBER")
    val VPPNUMBER: String? = null,
    @SerializedName("VPPAWARDDT")
    val VPPAWARDDT: String? = null,
    @SerializedName("VPPORGPENS")
    val VPPORGPENS: String? = null,
    @SerializedName("VPPCANCELDT")
    val VPPCANCELDT: String? = null,
    @SerializedName("VPPINVGR")
    val VPPINVGR: String? = null,
    @SerializedName("VPPINVSTOPDT")
    val VPPINVSTOPDT: String? = null,
    @SerializedName("RINNAME")
    val RINNAME: String? = null,
    @SerializedName("VPPPPNUM")
    val VPPPPNUM: String? = null,
    @SerializedName("VPPPPDT")
    val VPPPPDT: String? = null,
    @SerializedName("VPPPPSTOPDT")
    val VPPPPSTOPDT: String? = null,

    // VISIT
    @SerializedName("RSTNUMTP")
    val RSTNUMTP: Int? = null,
    @SerializedName("VSTDPNNUM")
    val VSTDPNNUM: Int? = null,
    @SerializedName("RSTCREATEDT")
    val RSTCREATEDT: String? = null,
    @SerializedName("VSTVISITTPCODE")
    val vSTVISITTPCODE: String? = null,
    @SerializedName("VSTVISITTPNAME")
    val VSTVISITTPNAME: String? = null,
    @SerializedName("VSTSOURCETPNAME")
    val VSTSOURCETPNAME: String? = null,
    @SerializedName("COMORGNAME")
    val COMORGNAME: String? = null,
    @SerializedName("VSTSTATUS")
    val VSTSTATUS: String? = null,
    @SerializedName("VSTSTATUSNAME")
    val VSTSTATUSNAME: String? = null,
    @SerializedName("NPTNAME")
    val NPTNAME: String? = null,
    @SerializedName("VSTNUMIDENT")
    val VSTNUMIDENT: String? = null,
    @SerializedName("VSTSURNAME")
    val VSTSURNAME: String? = null,
    @SerializedName("VSTNAME")
    val VSTNAME: String? = null,
    @SerializedName("VSTFATHER")
    val VSTFATHER: String? = null,
    @SerializedName("VSTBIRTHDAY")
    val VSTBIRTHDAY: String? = null,
    @SerializedName("VSTPHONE")
    val VSTPHONE: String? = null,
    @SerializedName("VSTEMAIL")
    val VSTEMAIL: String? = null,
    @SerializedName("VSADDRESSTREG")
    val VSADDRESSTREG: String? = null,
    @SerializedName("VSTADDRESS")
    val VSTADDRESS: String? = null,
    @SerializedName("VSTPAYMENTTPNAME")
    val VSTPAYMENTTPNAME: String? = null,
    @SerializedName("VSTBANKINFO")
    val VSTBANKINFO: String? = null,
    @SerializedName("VSTBANKACCOUNT")
    val VSTBANKACCOUNT: String? = null,
    @SerializedName("VSTPASSPORTSN")
    val VSTPASSPORTSN: String? = null,
    @SerializedName("VSTPASSPORTREG")
    val VSTPASSPORTREG: String? = null,
    @SerializedName("VSTPASSPORTDT")
    val VSTPASSPORTDT: String? = null,
    @SerializedName("VSTISWORKNAME")
    val VSTISWORKNAME: String? = null,
    @SerializedName("VSTINVG")
    val VSTINVG: String? = null,
    @SerializedName("VSTSUBGROUP")
    val VSTSUBGROUP: String? = null,
    @SerializedName("VSTINVSTARTDT")
    val VSTINVSTARTDT: String? = null,
    @SerializedName("VSTINVSTOPDT")
    val VSTINVSTOPDT: String? = null,
    @SerializedName("VSTCONTENT")
    val VSTCONTENT: String? = null,
    @SerializedName("RSTSOLUTIONDT")
    val RSTSOLUTIONDT: String? = null,
    @SerializedName("SLTNAME")
    val SLTNAME: String? = null,
    @SerializedName("VSTEMESSAGE")
    val VSTEMESSAGE: String? = null,
    @SerializedName("RSTADDREQ")
    val rSTADDREQ: String? = null
) : Serializable {

    /**
     * The visit's content under the generated name that the claims' file step reads.
     */
    @get:JvmName("getVstContentValue")
    val vSTCONTENT: String? get() = VSTCONTENT
}
