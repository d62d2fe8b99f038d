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
    val vPPNUM: Int? = null,
    @SerializedName("VPPAPPEALDT")
    val vPPAPPEALDT: String? = null,
    @SerializedName("VISITTPNAME")
    val vISITTPNAME: String? = null,
    @SerializedName("SOURCETPNAME")
    val sOURCETPNAME: String? = null,
    @SerializedName("VPPORGNAME")
    val vPPORGNAME: String? = null,
    @SerializedName("PFUSENDDT")
    val pFUSENDDT: String? = null,
    @SerializedName("VSTPROCDT")
    val vSTPROCDT: String? = null,
    @SerializedName("VPPSTATUSNAME")
    val vPPSTATUSNAME: String? = null,
    @SerializedName("VPPNUMIDENT")
    val vPPNUMIDENT: String? = null,
    @SerializedName("VPPSURNAME")
    val vPPSURNAME: String? = null,
    @SerializedName("VPPNAME")
    val vPPNAME: String? = null,
    @SerializedName("VPPFATHER")
    val vPPFATHER: String? = null,
    @SerializedName("VPPBIRTHDT")
    val vPPBIRTHDT: String? = null,
    @SerializedName("VPPSEXNAME")
    val vPPSEXNAME: String? = null,
    @SerializedName("VPPPHONE")
    val vPPPHONE: String? = null,
    @SerializedName("VPPMAIL")
    val vPPMAIL: String? = null,
    @SerializedName("VPPISMOVENAME")
    val vPPISMOVENAME: String? = null,
    @SerializedName("VPPADR")
    val vPPADR: String? = null,
    @SerializedName("VPPCNTR")
    val vPPCNTR: String? = null,
    @SerializedName("VPPINDNAME")
    val vPPINDNAME: String? = null,
    @SerializedName("VPPARNAME")
    val vPPARNAME: String? = null,
    @SerializedName("VPPDSTRNAME")
    val vPPDSTRNAME: String? = null,
    @SerializedName("VPPSTLMNAME")
    val vPPSTLMNAME: String? = null,
    @SerializedName("VPPULNAME")
    val vPPULNAME: String? = null,
    @SerializedName("VPPHOUSE")
    val vPPHOUSE: String? = null,
    @SerializedName("VPPCORPUS")
    val vPPCORPUS: String? = null,
    @SerializedName("VPPFLAT")
    val vPPFLAT: String? = null,
    @SerializedName("VPPREALADR")
    val vPPREALADR: String? = null,
    @SerializedName("VPPREALCNTR")
    val vPPREALCNTR: String? = null,
    @SerializedName("VPPREALINDNAME")
    val vPPREALINDNAME: String? = null,
    @SerializedName("VPPREALARNAME")
    val vPPREALARNAME: String? = null,
    @SerializedName("VPPREALDSTRNAME")
    val vPPREALDSTRNAME: String? = null,
    @SerializedName("VPPREALSTLMNAME")
    val vPPREALSTLMNAME: String? = null,
    @SerializedName("VPPREALULNAME")
    val vPPREALULNAME: String? = null,
    @SerializedName("VPPREALHOUSE")
    val vPPREALHOUSE: String? = null,
    @SerializedName("VPPREALCORPUS")
    val vPPREALCORPUS: String? = null,
    @SerializedName("VPPREALFLAT")
    val vPPREALFLAT: String? = null,
    @SerializedName("VPPPASSTPNAME")
    val vPPPASSTPNAME: String? = null,
    @SerializedName("VPPPASSSN")
    val vPPPASSSN: String? = null,
    @SerializedName("VPPPASSREG")
    val vPPPASSREG: String? = null,
    @SerializedName("VPPPASSDT")
    val vPPPASSDT: String? = null,
    @SerializedName("VPPCERTSN")
    val vPPCERTSN: String? = null,
    @SerializedName("VPPCERTREG")
    val vPPCERTREG: String? = null,
    @SerializedName("VPPCERTDT")
    val vPPCERTDT: String? = null,
    @SerializedName("VPPTTRTPNAME")
    val vPPTTRTPNAME: String? = null,
    @SerializedName("VPPTTRSURNAME")
    val vPPTTRSURNAME: String? = null,
    @SerializedName("VPPTTRNAME")
    val vPPTTRNAME: String? = null,
    @SerializedName("VPPTTRFATHER")
    val vPPTTRFATHER: String? = null,
    @SerializedName("VPPNUMBER")
    val vPPNUMBER: String? = null,
    @SerializedName("VPPAWARDDT")
    val vPPAWARDDT: String? = null,
    @SerializedName("VPPORGPENS")
    val vPPORGPENS: String? = null,
    @SerializedName("VPPCANCELDT")
    val vPPCANCELDT: String? = null,
    @SerializedName("VPPINVGR")
    val vPPINVGR: String? = null,
    @SerializedName("VPPINVSTOPDT")
    val vPPINVSTOPDT: String? = null,
    @SerializedName("RINNAME")
    val rINNAME: String? = null,
    @SerializedName("VPPPPNUM")
    val vPPPPNUM: String? = null,
    @SerializedName("VPPPPDT")
    val vPPPPDT: String? = null,
    @SerializedName("VPPPPSTOPDT")
    val vPPPPSTOPDT: String? = null,

    // VISIT
    @SerializedName("RSTNUMTP")
    val rSTNUMTP: Int? = null,
    @SerializedName("VSTDPNNUM")
    val vSTDPNNUM: Int? = null,
    @SerializedName("RSTCREATEDT")
    val rSTCREATEDT: String? = null,
    @SerializedName("VSTVISITTPCODE")
    val vSTVISITTPCODE: String? = null,
    @SerializedName("VSTVISITTPNAME")
    val vSTVISITTPNAME: String? = null,
    @SerializedName("VSTSOURCETPNAME")
    val vSTSOURCETPNAME: String? = null,
    @SerializedName("COMORGNAME")
    val cOMORGNAME: String? = null,
    @SerializedName("VSTSTATUS")
    val vSTSTATUS: String? = null,
    @SerializedName("VSTSTATUSNAME")
    val vSTSTATUSNAME: String? = null,
    @SerializedName("NPTNAME")
    val nPTNAME: String? = null,
    @SerializedName("VSTNUMIDENT")
    val vSTNUMIDENT: String? = null,
    @SerializedName("VSTSURNAME")
    val vSTSURNAME: String? = null,
    @SerializedName("VSTNAME")
    val vSTNAME: String? = null,
    @SerializedName("VSTFATHER")
    val vSTFATHER: String? = null,
    @SerializedName("VSTBIRTHDAY")
    val vSTBIRTHDAY: String? = null,
    @SerializedName("VSTPHONE")
    val vSTPHONE: String? = null,
    @SerializedName("VSTEMAIL")
    val vSTEMAIL: String? = null,
    @SerializedName("VSADDRESSTREG")
    val vSADDRESSTREG: String? = null,
    @SerializedName("VSTADDRESS")
    val vSTADDRESS: String? = null,
    @SerializedName("VSTPAYMENTTPNAME")
    val vSTPAYMENTTPNAME: String? = null,
    @SerializedName("VSTBANKINFO")
    val vSTBANKINFO: String? = null,
    @SerializedName("VSTBANKACCOUNT")
    val vSTBANKACCOUNT: String? = null,
    @SerializedName("VSTPASSPORTSN")
    val vSTPASSPORTSN: String? = null,
    @SerializedName("VSTPASSPORTREG")
    val vSTPASSPORTREG: String? = null,
    @SerializedName("VSTPASSPORTDT")
    val vSTPASSPORTDT: String? = null,
    @SerializedName("VSTISWORKNAME")
    val vSTISWORKNAME: String? = null,
    @SerializedName("VSTINVG")
    val vSTINVG: String? = null,
    @SerializedName("VSTSUBGROUP")
    val vSTSUBGROUP: String? = null,
    @SerializedName("VSTINVSTARTDT")
    val vSTINVSTARTDT: String? = null,
    @SerializedName("VSTINVSTOPDT")
    val vSTINVSTOPDT: String? = null,
    @SerializedName("VSTCONTENT")
    val vSTCONTENT: String? = null,
    @SerializedName("RSTSOLUTIONDT")
    val rSTSOLUTIONDT: String? = null,
    @SerializedName("SLTNAME")
    val sLTNAME: String? = null,
    @SerializedName("VSTEMESSAGE")
    val vSTEMESSAGE: String? = null,
    @SerializedName("RSTADDREQ")
    val rSTADDREQ: String? = null
) : Serializable
