/*
 * Builds a filled-in claim page from a bundled HTML template and the saved claim model, shows it
 * in a WebView and gives that WebView a client holding the target PDF file. Each onStart gets a
 * presenter and sets its view, router and dataStore before calling loadClaimPdf, because the load
 * reads reference lists from the router and payment types from the dataStore. The model is read as
 * JSON from shared preferences under ClaimFormFragment's model key. Placeholder words in the
 * template are swapped for model fields, looked-up names and "V" check marks, and the continue
 * button moves the flow on to step five.
 */
package ua.gov.lanrodex.talsator

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.Button
import androidx.navigation.Navigation
import app.main.ViewIds
import app.talsator.claim.TalsaTorStepPresenter
import app.talsator.claim.ClaimFormFragment
import app.talsator.claim.ClaimPdfWebClient
import app.claim.state.ReferenceNames
import app.claim.state.SharedPrefUtils
import app.claim.ui2.BaseFragment
import app.claim.core.state.AppUtils
import com.google.gson.Gson
import ua.gov.lanrodex.App
import ua.gov.lanrodex.MainActivity
import ua.gov.lanrodex.R
import ua.gov.lanrodex.models.talsator.TalsaTorModel
import java.io.File
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * Holds the presenter for the page and redoes the whole page build on every start, so returning to
 * it rebuilds the HTML from the current saved model.
 */
class TalsaTorPdfFragment : BaseFragment() {

    // Its own folder, so this claim's PDF and the change-of-data claim's PDF do not overwrite
    // or delete each other.
    private val folderName = "auto_pens"

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(
            R.layout.claim_generate_pdf,
            container,
            false
        )
    }

    override fun onStart() {
        super.onStart()
        // A new presenter is taken from the provider on each onStart; router and dataStore must be
        // set here, before loadClaimPdf, or the lookups below see null lists and give empty or
        // default names.
        presenter = App.dagger.bufferProvider.get()
        presenter?.view = this
        presenter?.let {
            val component = App.requireComponent()
            it.router = component.clientProvider.get()
            it.dataStore = component.codecProvider.get()
        }
        loadClaimPdf()
    }

    /**
     * Resets the screen, fills the template and loads it; every view lookup is null-safe, so when
     * the fragment has no view the UI steps do nothing while the HTML is still built.
     */
    fun loadClaimPdf() {

        // Runs before the file path is built and the page loaded, so ClaimFormFragment is given
        // null for the claim file at the start of every load.
        ClaimFormFragment.setClaimFile(null)

        val buttonsView = view?.findViewById<View>(ViewIds.footer_buttons)
        // Continue is disabled at the start of each load; nothing in this method enables it again.
        buttonsView?.findViewById<Button>(R.id.btn_continue)?.isEnabled = false

        view?.findViewById<WebView>(ViewIds.web_view_doc_id)?.visibility = View.GONE

        view?.findViewById<WebView>(ViewIds.web_view_claim)?.settings?.builtInZoomControls =
            true
        view?.findViewById<WebView>(ViewIds.web_view_doc_id)?.settings?.builtInZoomControls =
            true

        view?.findViewById<View>(ViewIds.footer_buttons)?.findViewById<Button>(R.id.btn_continue)
            ?.setOnClickListener {
                // The navigation controller is found through the hosting activity, so this
                // fragment must be shown inside MainActivity.
                Navigation.findNavController(activity as MainActivity, R.id.nav_pfu_fragment)
                    .navigate(R.id.auto_pens_step_five, null)
            }

        val claimTitle = getString(R.string.rzo_pdf_tab_title)
        view?.findViewById<Button>(ViewIds.btn_claim)?.text = claimTitle

        showProgress()

        // The folder sits under the app's private files directory; mkdir makes only this last
        // level, which is enough because filesDir already exists, and its result is not checked.
        val folder: String =
            App.getAppContext().filesDir.toString() + File.separator + folderName

        val newFolder = File(folder)

        if (!newFolder.exists()) {
            newFolder.mkdir()
        }
        // The name is fixed, giving "auto_pens_main_claim.pdf", so every load points at the same
        // file in the same folder.
        val pdfName = folderName + "_main_claim.pdf"

        val claimFileUri = File(folder, pdfName)

        // Stays null when there is no presenter, in which case the template is never read and null
        // is what gets loaded below.
        var html: String? = null

        val presenter = this.presenter
        if (presenter != null) {

            val modelKey = ClaimFormFragment.getModelKey()

            // A missing key gives "", and Gson returns null for empty input, so clmNbr is null and
            // the template is loaded with its placeholder words left in place.
            val clmNbrJson = SharedPrefUtils.getInstance().getString(modelKey, "")

            val clmNbr = Gson().fromJson(clmNbrJson, TalsaTorModel::class.java)


            val inputStream = App.getAppContext().resources.openRawResource(R.raw.claim_auto_pens)
            html = inputStream.bufferedReader().use { it.readText() }

            if (clmNbr != null) {

                // Each replace swaps every occurrence of a placeholder word in the template; null
                // fields become "", which blanks the spot.
                html = html.replace("vstpi_ln_name", clmNbr.vSTSURNAME ?: "")
                html = html.replace("vstpi_fn_name", clmNbr.vSTNAME ?: "")
                html = html.replace("vstpi_sn_name", clmNbr.vSTFATHER ?: "")
                html = html.replace("vstpi_numident", clmNbr.vSTNUMIDENT ?: "")
                html = html.replace("vstpi_nt_name", clmNbr.vSTPINTNAME ?: "")
                html = html.replace("vstpi_cd_phone_mob", clmNbr.vSTPHONE ?: "")
                html = html.replace("vstpi_cd_email", clmNbr.vSTEMAIL ?: "")

                html = html.replace("vstpi_dc_serial", clmNbr.vSTPIDCSERIAL ?: "")
                html = html.replace("vstpi_dc_number", clmNbr.vSTPIDCNUMBER ?: "")
                html = html.replace(
                    "vstpi_dc_issued_who",
                    clmNbr.vSTPIDCISSUEDWHO ?: "")

                val address = clmNbr.vSTPIADRPOSTCODE
                html = html.replace("vstpi_adr_postcode", address ?: "")
                val region = clmNbr.vSTPIADRREGION
                html = html.replace("vstpi_adr_region", region ?: "")
                val district = clmNbr.vSTPIADRDISTRICT
                html = html.replace("vstpi_adr_district", district ?: "")
                val city = clmNbr.vSTPIADRCITY
                html = html.replace("vstpi_adr_city", city ?: "")
                val street = clmNbr.vSTPIADRSTREET
                html = html.replace("vstpi_adr_street", street ?: "")
                val build = clmNbr.vSTPIADRBUILDING
                html = html.replace("vstpi_adr_building", build ?: "")
                val block = clmNbr.vSTPIADRBLOCK
                html = html.replace("vstpi_adr_block", block ?: "")
                val apartment = clmNbr.vSTPIADRAPARTMENT
                html = html.replace("vstpi_adr_apartment", apartment ?: "")

                //адреса проживания
                val addressL = clmNbr.vSTPIADHPOSTCODE
                html = html.replace("vstpi_adh_postcode", addressL ?: "")
                val regionL = clmNbr.vSTPIADHREGION
                html = html.replace("vstpi_adh_region", regionL ?: "")
                val districtL = clmNbr.vSTPIADHDISTRICT
                html = html.replace("vstpi_adh_district", districtL ?: "")
                val cityL = clmNbr.vSTPIADHCITY
                html = html.replace("vstpi_adh_city", cityL ?: "")
                val streetL = clmNbr.vSTPIADHSTREET
                html = html.replace("vstpi_adh_street", streetL ?: "")
                val buildL = clmNbr.vSTPIADHBUILDING
                html = html.replace("vstpi_adh_building", buildL ?: "")
                val blockL = clmNbr.vSTPIADHBLOCK
                html = html.replace("vstpi_adh_block", blockL ?: "")
                val apartmentL = clmNbr.vSTPIADHAPARTMENT
                html = html.replace("vstpi_adh_apartment", apartmentL ?: "")

                html = html.replace("vSTBANKINFO", clmNbr.vSTBANKINFO ?: "")
                html = html.replace("vSTBANKACCOUNT", clmNbr.vSTBANKACCOUNT ?: "")

                // dates come as yyyy-MM-dd and are shown as dd.MM.yyyy
                val birthDay = clmNbr.vSTBIRTHDAY
                var birthDate = ""
                if (birthDay != null) {
                    // For "1985-03-07" this gives "07" + "." + "03" + "." + "1985" = "07.03.1985";
                    // a string shorter than ten characters makes substring throw, and the date is
                    // left blank instead.
                    try{ birthDate = birthDay.substring(8,10)+"."+birthDay.substring(5,7)+"."+birthDay.substring(0,4)
                    } catch(e: IndexOutOfBoundsException) { birthDate = "" }
                }
                html = html.replace("vstpi_birth_dt", birthDate)

                val issuedDt = clmNbr.vSTPIDCISSUEDDT
                var vstpiDCIssuedDt = ""
                if (issuedDt != null) {
                    // Same reordering as the birth date: "2010-11-25" becomes "25.11.2010", and a
                    // too-short value gives "".
                    try{ vstpiDCIssuedDt = issuedDt.substring(8,10)+"."+issuedDt.substring(5,7)+"."+issuedDt.substring(0,4)
                    } catch(e: IndexOutOfBoundsException) { vstpiDCIssuedDt = "" }
                }
                html = html.replace("vstpi_dc_issued_dt", vstpiDCIssuedDt)

                // current date of the document
                val calendar = Calendar.getInstance()
                // Today is formatted as yyyy-MM-dd first so it can go through the same substring
                // reordering as the stored dates.
                val dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
                dateFormat.calendar = calendar
                val today: String? = dateFormat.format(calendar.time)
                var docDate = ""
                if (today != null) {
                    try{ docDate = today.substring(8,10)+"."+today.substring(5,7)+"."+today.substring(0,4)
                    } catch(e: IndexOutOfBoundsException) { docDate = "" }
                }
                html = html.replace("doc_date", docDate)

                val items = presenter.router?.documents
                // The type id is turned to a string (a null id stays null) and looked up in the
                // router's documents list; if the router is null the list passed is null too.
                html = html.replace("vstpi_dc_type", ReferenceNames.getNameById(clmNbr.vSTPIDCTYPE?.toString(), items))

                // Countries
                html = html.replace("vstpi_adr_cn",
                    ReferenceNames.getNameById(clmNbr.vSTPIADRCN?.toString(), presenter.router?.countries))
                html = html.replace("vstpi_adh_cn",
                    ReferenceNames.getNameById(clmNbr.vSTPIADHCN?.toString(), presenter.router?.countries))

                //payment_type
                val paymentType = clmNbr.vSTPAYMENTTP
                val paymentTypeList = presenter.dataStore?.paymentTypeItems
                var paymentTypeName = ""
                if (paymentType != null && paymentTypeList != null){
                    // Takes the first entry of the map whose id equals the model's payment type;
                    // no match, a null type or a missing list all leave the name as "".
                    paymentTypeName = paymentTypeList.values.firstOrNull { it?.id == paymentType }?.name ?: ""
                }
                html = html.replace("payment_type", paymentTypeName)

                // doc_paper, doc_digit
                when (clmNbr.rSTADDREQ) {
                    "E" -> {
                        html = html.replace("doc_digit", "V")
                        html = html.replace("doc_paper", "")
                    }
                    "P" -> {
                        html = html.replace("doc_digit", "")
                        html = html.replace("doc_paper", "V")
                    }
                    else ->  {
                        html = html.replace("doc_digit", "")
                        html = html.replace("doc_paper", "")
                    }
                }

                // xHASSMSINFORM, xHASSMS_INFORM_VALUE
                if (clmNbr.xHASSMSINFORM == true) {
                    html = html.replace("xHASSMSINFORM", "V")
                    html = html.replace("xHASSMS_INFORM_VALUE", clmNbr.vSTPHONE ?: "")
                }
                else {
                    html = html.replace("xHASSMSINFORM", "")
                    html = html.replace("xHASSMS_INFORM_VALUE", "")
                }

                // xHASEMAILINFORM, xHASEMAIL_INFORM_VALUE
                if (clmNbr.xHASEMAILINFORM == true) {
                    html = html.replace("xHASEMAILINFORM", "V")
                    html = html.replace("xHASEMAIL_INFORM_VALUE", clmNbr.vSTEMAIL ?: "")
                }
                else {
                    html = html.replace("xHASEMAILINFORM", "")
                    html = html.replace("xHASEMAIL_INFORM_VALUE", "")
                }

                // sex, as the SEX list gives its id: 1 man, 2 woman
                when (clmNbr.vSTPISEXID) {
                    1 -> { //man
                        html = html.replace("sex_male", "V")
                        html = html.replace("sex_female", "")
                    }
                    2 -> { //woman
                        html = html.replace("sex_male", "")
                        html = html.replace("sex_female", "V")
                    }
                    else -> {
                        html = html.replace("sex_male", "")
                        html = html.replace("sex_female", "")
                    }
                }
            }
        }

        // Empty base and history URLs are passed, and the content type and encoding say UTF-8,
        // matching the text read from the raw resource.
        view?.findViewById<WebView>(ViewIds.web_view_claim)
            ?.loadDataWithBaseURL(
                "",
                html,
                "text/HTML; charset=utf-8",
                "UTF-8",
                "")


        // Wide viewport with overview mode, together with a 10 percent starting scale, opens the
        // page zoomed out to fit the screen; built-in zoom set above lets the user enlarge it.
        view?.findViewById<WebView>(ViewIds.web_view_claim)?.settings?.useWideViewPort = true

        view?.findViewById<WebView>(ViewIds.web_view_claim)?.settings?.loadWithOverviewMode =
            true

        view?.findViewById<WebView>(ViewIds.web_view_claim)?.setInitialScale(10)

        // The client is set after loadDataWithBaseURL on the same WebView and is given this
        // fragment and the target file built above.
        view?.findViewById<WebView>(ViewIds.web_view_claim)?.webViewClient =
            ClaimPdfWebClient(
                this,
                claimFileUri
            )

        // Both tab buttons are hidden, even though the claim button's text was set earlier in this
        // method.
        view?.findViewById<Button>(ViewIds.btn_document)?.visibility = View.GONE
        view?.findViewById<Button>(ViewIds.btn_claim)?.visibility = View.GONE
    }

    /**
     * Replaced in every onStart; stays null until the first start, and loadClaimPdf reads it
     * through a local copy so the null check holds for the whole fill step.
     */
    private var presenter: TalsaTorStepPresenter? = null
}
