/*
 * Fills a raw HTML claim template with the current claim from ClaimFormBase, producing the page
 * that is later printed to PDF. Each placeholder token is swapped by plain String.replace, so
 * every occurrence of a token is replaced and a null value becomes empty text. Coded fields get
 * their display names from the three reference holders set on the instance. The photo comes from
 * the file list stored in shared preferences under FILES_SP_KEY plus the claim's storage key.
 */
package app.claim.files

import android.util.Base64
import app.claim.ui.ClaimFileListType
import app.claim.state.AppUtils
import app.claim.state.ReferenceNames
import app.claim.state.SharedPrefUtils
import app.claim.ui2.Presenter
import app.claim.ui2.ViewContract
import com.google.gson.Gson
import java.io.File
import java.io.Reader
import ua.gov.lanrodex.App
import ua.gov.lanrodex.R
import ua.gov.lanrodex.models.claim.ClaimFile

class ClaimPdfHtmlBuilder : Presenter<ViewContract>() {

	/**
	 * Supplies the PFU branch list and the pension type references; it is assigned from outside,
	 * and when it is null the xpenstype lookup finds nothing.
	 */
	@JvmField
	var referenceData: PensionSpinnerPresenter? = null

	/**
	 * Its documentTypes map gives the name shown for claim.documenttype; when it is null,
	 * xpassserno_type is left empty.
	 */
	@JvmField
	var documentTypes: ReferenceSpinners? = null

	/**
	 * Its paymentTypes map gives the name for claim.xpayvar; when it is null, xpayvar_type is left
	 * empty.
	 */
	@JvmField
	var reasonSpinners: ClaimReasonSpinners? = null

	/**
	 * Builds the claim html from the template, filled with the claim data, to create the pdf file.
	 */
	fun buildPdfHtml(labelsOnly: Boolean): String {
		val claim = ClaimFormBase.claim

		// Load html template
		val inputStream = ua.gov.lanrodex.App.appContext.resources.openRawResource(R.raw.claim_pens_card_doc)
		var html = inputStream.bufferedReader().use(Reader::readText)

		val storageKey = ClaimFormBase.storageKey
		val jsonList = SharedPrefUtils.instance.getString(
			"FILES_SP_KEY" + storageKey,
			""
		)

		val listType = ClaimFileListType().type
		val files: MutableList<ClaimFile>? = Gson().fromJson(jsonList, listType)
		// Only the first entry typed pens_photo is used; a null list, no such entry or a missing
		// file all end with an empty photo source.
		val photoFile: ClaimFile? = files?.firstOrNull { it.fileType == "pens_photo" }
		val photo: File? = photoFile?.let { File(it.path) }
		// Load photo: the page is loaded without a file:// base, so the photo goes in as a data URI
		html = html.replace(
			"xpensioneerphoto",
			if (photo?.exists() == true) "data:image/jpeg;base64," + Base64.encodeToString(photo.readBytes(), Base64.NO_WRAP) else ""
		)
		// PFU
		html = html.replace(
			"orgid",
			ReferenceNames.getOrgName(
				claim.orgid,
				referenceData?.pfuBranches
			)
		)
		html = html.replace("xsurname", claim.xsurname ?: "")
		html = html.replace("xname", claim.xname ?: "")
		html = html.replace("xpatronymic", claim.xpatronymic ?: "")
		html = html.replace("vpppiblat", claim.vpppiblat ?: "")
		// Dates are cut at fixed positions, so a value shaped yyyy-MM-dd gives the day from
		// characters 8–9, the month from 5–6 and the year from 0–3; a null date blanks all three
		// parts.
		html = html.replace(
			"xbirtdt_day_of_month",
			claim.xbirtdt?.substring(8, 10) ?: ""
		)
		html = html.replace("xbirtdt_month", claim.xbirtdt?.substring(5, 7) ?: "")
		html = html.replace("xbirtdt_year", claim.xbirtdt?.substring(0, 4) ?: "")
		// Scans the document type values for the entry whose id equals claim.documenttype and
		// prints its name; no match gives an empty string.
		html = html.replace(
			"xpassserno_type", claim.documenttype?.let { id ->
				documentTypes?.documentTypes?.values?.firstOrNull { it?.id == id }?.name
			} ?: ""
		)
		html = html.replace("xpassserno_value", claim.xpassserno ?: "")
		html = html.replace(
			"xpassdt_day_of_month",
			claim.xpassdt?.substring(8, 10) ?: ""
		)
		html = html.replace("xpassdt_month", claim.xpassdt?.substring(5, 7) ?: "")
		html = html.replace("xpassdt_year", claim.xpassdt?.substring(0, 4) ?: "")
		html = html.replace("xpassget", claim.xpassget ?: "")
		html = html.replace("xnumident", claim.xnumident ?: "")
		// Only the first non-null id among xpenstype, xpenstypeo and xpenstyper is looked up; if
		// that id has no reference, the result is empty even when a later id is set.
		html = html.replace("xpenstype", when {
			claim.xpenstype != null -> referenceData?.typeReferences?.values?.firstOrNull { it?.id == claim.xpenstype }?.name
			claim.xpenstypeo != null -> referenceData?.typeReferences?.values?.firstOrNull { it?.id == claim.xpenstypeo }?.name
			claim.xpenstyper != null -> referenceData?.typeReferences?.values?.firstOrNull { it?.id == claim.xpenstyper }?.name
			else -> null
		} ?: "")

		html = html.replace("xinvgroup", claim.xinvgroup ?: "")
		html = html.replace("xinvsubgroup", claim.xinvsubgroup ?: "")
		html = html.replace(
			"xinvdtstop_day_of_month",
			claim.xinvdtstop?.substring(8, 10) ?: ""
		)
		html = html.replace("xinvdtstop_month", claim.xinvdtstop?.substring(5, 7) ?: "")
		html = html.replace("xinvdtstop_year", claim.xinvdtstop?.substring(0, 4) ?: "")

		// Contact information
		html = html.replace("xphone", claim.xphone ?: "")
		html = html.replace("xemail", claim.xemail ?: "")
		html = html.replace("xliveaddr", claim.xliveaddr ?: "")
		html = html.replace("xrealaddr", "")

		// Date of document creation
		val createdt = claim.createdt
		// Reformats the creation date into day.month.year; a string too short for the cuts is
		// caught and printed as empty instead of failing the build.
		val date = if (createdt != null) {
			try {
				"${createdt.substring(8, 10)}." +
						"${createdt.substring(5, 7)}." +
						createdt.substring(0, 4)
			} catch (e: IndexOutOfBoundsException) {
				""
			}
		} else {
			""
		}

		html = html.replace("createdt", date)

		// Banking information
		html = html.replace("xbankacc", claim.xbankacc ?: "")
		// Null bank parts are left blank.
		html = html.replace("bank_branch_id_address", (claim.vppfiliacode ?: "") + " " + (claim.vppfiliaadr ?: ""))

		html = html.replace("xpayvar_type", claim.xpayvar?.let { payVar ->
			reasonSpinners?.paymentTypes?.values?.firstOrNull { it?.id == payVar }?.name
		} ?: "")
		// Bank name and account are printed only for payment variant B; any other value, or none,
		// leaves the slot empty.
		html = html.replace(
			"xpayvar_value",
			if (claim.xpayvar == "B") claim.xbankname + " " + claim.xbankacc else ""
		)

		// Placeholders without data are cleared
		html = html.replace("personal_account_number", "")
		html = html.replace("gender_male", "")
		html = html.replace("gender_female", "")
		html = html.replace("disability_reason", "")
		html = html.replace("disability_with_disorders", "")
		html = html.replace("gender_female", "")
		html = html.replace("fio_documenttype", "")
		html = html.replace("cb_documenttype", "")
		html = html.replace("name_of_military_authority", "")

		// labelsOnly turns "is_hidden" into the hidden attribute and blanks the "vppisrstacsk"
		// token; otherwise the flag prints "V" when true.
		return if (labelsOnly) {
			html.replace("name_of_military_authority", "").replace("vppisrstacsk", "").replace("is_hidden", "hidden")
		} else {
			html.replace("vppisrstacsk", if (claim.vppisrstacsk == true) "V" else "").replace("is_hidden", "")
		}
	}

	override fun attach() {
		// Nothing to clear
	}

}
