/*
 * Builds the HTML for a pension claim, shows it in WebViews and has PDF files written from the
 * rendered pages, one for the claim and one for the document request. The flow starts in
 * onViewCreated, which calls injectDependencies. That method wires the builder pdfData to its
 * reference data before calling setUpViews, which fills the raw claim template from
 * ClaimFormBase.claim and loads it. loadDocumentPdf renders the second document and, once the page
 * finishes, passes the WebView to PdfGenerator. Its callbacks record the file in
 * ClaimFormBase.firstFile and switch the continue button on or off.
 */
package ua.gov.lanrodex.claims.claim

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import androidx.navigation.Navigation
import app.claim.files.ClaimPdfHtmlBuilder
import app.claim.files.ClaimPdfWebViewClient
import app.claim.files.ClaimFormBase
import app.claim.core.state.AppUtils
import app.claim.state.ProgressListener
import app.claim.state.ReferenceNames
import app.claim.ui2.BaseFragment
import app.logging.AppLogger
import kotlinx.android.synthetic.main.claim_generate_pdf.*
import pdf.export.PdfGenerator
import java.io.File
import ua.gov.lanrodex.App
import ua.gov.lanrodex.MainActivity
import ua.gov.lanrodex.R
import ua.gov.lanrodex.models.claim.ClaimFile

class StepGeneratePdfFragment : BaseFragment() {

    /**
     * Set in injectDependencies from the app component; it stays null until then, and the HTML
     * builders in this class produce nothing while it is null.
     */
    var pdfData: ClaimPdfHtmlBuilder? = null
    /**
     * True only when the claim's xppwanted is "P" or "E", the same cases in which setUpViews shows
     * both tab buttons.
     */
    var hasPdfOption = false


    /**
     * Renders the document request into web_view_doc_id and, once the page has loaded, writes it
     * to a PDF. Which html variant it uses depends on xppwanted.
     */
    fun loadDocumentPdf() {

        // For example, claimNumber "RECALC" gives "RECALC_pensioner_document.pdf", and a null
        // claimNumber gives "_pensioner_document.pdf".
        val rfile = createPdfFile(ClaimFormBase.claimNumber ?: "", "pensioner_document")
        var html: String? = null

        // Only "E" selects buildPdfHtml(false). "P", null and any other value all select
        // buildPdfHtml(true).
        if (ClaimFormBase.claim.xppwanted == "P")
            html = pdfData?.buildPdfHtml(true)
        else
            if (ClaimFormBase.claim.xppwanted == "E")
                html = pdfData?.buildPdfHtml(false)
            else
                html = pdfData?.buildPdfHtml(true)
        
        // html is null here when pdfData has not been injected.
        web_view_doc_id?.loadDataWithBaseURL("", html, "text/HTML; charset=utf-8", "UTF-8", "");

        // Wide viewport, overview mode and a 10 percent initial scale make the page render at full
        // layout width, zoomed out to fit.
        web_view_doc_id?.getSettings()?.setUseWideViewPort(true)
        web_view_doc_id?.getSettings()?.setLoadWithOverviewMode(true);
        web_view_doc_id?.setInitialScale(10);
        // The client is attached after loading has been requested. PDF generation is started from
        // onPageFinished, so it works on the rendered page rather than the raw HTML.
        web_view_doc_id?.setWebViewClient(object : WebViewClient() {
            override fun onPageFinished(view: WebView, url: String) {
                // The start time is captured here so the callback can report how long the PDF
                // took.
                val t1 = System.currentTimeMillis()
                PdfGenerator.generate(web_view_doc_id, rfile, object: ProgressListener {
                    // In this callback the file is registered as ClaimFormBase.firstFile, timing
                    // and size are logged and sent to analytics, and continue is enabled.
                    override fun onStart() {
                        val pdfFile = ClaimFile()
                        pdfFile.fileTypeUi = "Заява на виготовлення ЕПП/ППП"
                        pdfFile.fileName = rfile.name
                        pdfFile.fileNameUi = rfile.name
                        pdfFile.path = rfile.path
                        // The generated claim file is marked as not deletable by the user.
                        pdfFile.canDeleteFile = false
                        pdfFile.fileType = "zav_vyg_epp"
                        ClaimFormBase.firstFile = pdfFile
                        hideProgress()
                        val path: String = rfile.absolutePath
                        val size: Long = rfile.length()
                        val t2 = System.currentTimeMillis()
                        AppLogger.logValues(this, "EPP Pdf Saved  In " + (t2 - t1) + " ms, path " + path + ". pdf file size " + size)

                        val params = Bundle()
                        // Integer division truncates both values: 2500 ms is sent as "2" seconds
                        // and a 1500-byte file as "1" KB.
                        params.putString("claim_pension_doc_pdf_created_time", ((t2 - t1) / 1000).toString())
                        params.putString("claim_pension_doc_pdf_size", (size / 1024).toString())
                        App.requireAnalytics().logEvent("claim_pension_doc_pdf", params)

                        val pdfButtons = footer_buttons
                        val pdfBtnContinue = pdfButtons?.findViewById<Button>(R.id.btn_continue)
                        if (pdfBtnContinue != null)
                            pdfBtnContinue.isEnabled = true
                    }

                    // In this callback the progress indicator is hidden, an error message is
                    // shown, continue is disabled again and the error is logged as an exception.
                    override fun onFinish() {
                        hideProgress()
                        val text = getString(R.string.error_during_pdf_generate)
                        this@StepGeneratePdfFragment.showMessage(text)
                        val pdfButtons = footer_buttons
                        val pdfBtnContinue = pdfButtons?.findViewById<Button>(R.id.btn_continue)
                        if (pdfBtnContinue != null)
                            pdfBtnContinue.isEnabled = false
                        AppUtils.logException(Exception(getString(R.string.error_during_pdf_generate)))
                    }
                })

            }
        })

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.claim_generate_pdf, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // This call has to come after the view exists, because setUpViews reaches the layout's
        // synthetic views, which are null before inflation.
        injectDependencies()
    }

    /** The view with this id in the fragment's layout, or null before it exists. */
    fun findCachedViewById(id: Int): View? = view?.findViewById(id)

    /**
     * Uses the directory filesDir/<selectedIndex><claimCode>, for example index 3 and code "AB"
     * give ".../files/3AB". mkdir creates only that last level. The returned File is only a path;
     * no file is created here.
     */
    fun createPdfFile(path: String, prefix: String): File {
        val file = App.getAppContext().filesDir.toString() + File.separator + ClaimFormBase.selectedIndex.toString() + ClaimFormBase.claimCode;
        val dir = File(file)
        if (!dir.exists()) {
            dir.mkdir();
        }
        return File(file, "${path}_${prefix}.pdf")
    }

    var injected = false

    fun injectDependencies() {
        injected = true

        // The builder comes from the component's encoderProvider, and the fragment is attached to
        // it as its view.
        pdfData = App.requireComponent().encoderProvider.get()

        pdfData?.view = this

        val builder = pdfData
        // The three lookup sources are assigned only when a builder was obtained. setUpViews reads
        // them later to turn claim ids into names.
        if (builder != null) {
            val component = App.requireComponent()
            builder.referenceData = component.routerProvider.get();
            builder.documentTypes = component.handlerProvider.get();
            builder.reasonSpinners = component.mapperProvider.get();
        }

        // setUpViews runs last so the reference maps are already in place when the template is
        // filled.
        setUpViews()
    }

    fun setUpViews() {
        ClaimFormBase.clearSelectedFiles()
        // The claim tab title depends on claimNumber: "INVITE" and "RECALC" have their own titles,
        // and every other value, null included, uses the generic one.
        val titleString = when (ClaimFormBase.claimNumber) {
            "INVITE" -> getString(R.string.claim_pdf_appointment_tab_title)
            "RECALC" -> getString(R.string.claim_pdf_recalc_tab_title)
            else -> getString(R.string.claim_pdf_other_tab_title)
        }
        
        val pdfButtons = footer_buttons
        val pdfBtnContinue = pdfButtons?.findViewById<Button>(R.id.btn_continue)
        // Continue starts disabled. In the code shown, only the onStart callback in
        // loadDocumentPdf enables it.
        if (pdfBtnContinue != null)
            pdfBtnContinue.isEnabled = false
        
        // The document view starts hidden, so the claim view is the one shown first.
        web_view_doc_id?.setVisibility(View.GONE);
        web_view_claim?.getSettings()?.setBuiltInZoomControls(true);
        web_view_doc_id?.getSettings()?.setBuiltInZoomControls(true);

        // Continue navigates to the claim_step_send destination. The cast assumes the host
        // activity is MainActivity.
        footer_buttons?.findViewById<Button>(R.id.btn_continue)?.setOnClickListener {
            val activity = activity as MainActivity
            val navController = Navigation.findNavController(activity, R.id.nav_pfu_fragment)
            navController.navigate(R.id.claim_step_send, null)
        }

        // These two buttons act as tabs, switching which of the two WebViews is visible.
        btn_claim?.setOnClickListener {
            web_view_doc_id.setVisibility(View.GONE);
            web_view_claim.setVisibility(View.VISIBLE);

        }
        btn_document?.setOnClickListener {
            web_view_claim.setVisibility(View.GONE);
            web_view_doc_id.setVisibility(View.VISIBLE);
        }

        btn_claim?.setText(titleString)

        // The progress indicator shown here is hidden by hideProgress in the PdfGenerator
        // callbacks.
        showProgress()

        // The claim PDF path follows the same pattern as the document one, for example
        // "RECALC_main_claim.pdf".
        val rfile = createPdfFile(ClaimFormBase.claimNumber ?: "", "main_claim")
        var html: String? = null

        val builder = pdfData
        if (builder != null) {
            val claim = ClaimFormBase.claim
            // The template is read whole from a raw resource. Each placeholder below is then
            // replaced with String.replace, which swaps every literal occurrence of the text.
            // Because of this, a placeholder that is a prefix of another must be replaced after
            // the longer one.
            val template = App.getContext().resources.openRawResource(R.raw.claim_appointment)
                .bufferedReader().use { it.readText() }

            var content = template.replace("orgid", ReferenceNames.getOrgName(claim.orgid, builder.referenceData?.pfuBranches))
            content = content.replace("xsurname", claim.xsurname ?: "")
            content = content.replace("xname", claim.xname ?: "")
            content = content.replace("xpatronymic", claim.xpatronymic ?: "")

            // yyyy-MM-dd -> dd.MM.yyyy
            val xbirtdt = claim.xbirtdt
            // Reorders yyyy-MM-dd by character position, so "1960-05-17" becomes "17.05.1960". A
            // string shorter than 10 characters, such as "1960-05", throws inside substring and
            // yields "".
            val birthDate = if (xbirtdt != null) {
                try {
                    xbirtdt.substring(8, 10) + "." + xbirtdt.substring(5, 7) + "." + xbirtdt.substring(0, 4)
                } catch (e: IndexOutOfBoundsException) {
                    ""
                }
            } else ""
            content = content.replace("xbirtdt", birthDate)
            content = content.replace("xregaddr", claim.xregaddr ?: "")
            content = content.replace("xliveaddr", claim.xliveaddr ?: "")

            val documenttype = claim.documenttype
            val documentTypes = builder.documentTypes?.documentTypes
            // The map is searched for the first entry whose value id equals the claim's code. If
            // nothing matches, or either side is null, the placeholder becomes "".
            val documentTypeName = if (documenttype != null && documentTypes != null)
                documentTypes.entries.firstOrNull { it.value?.id == documenttype }?.value?.name ?: ""
            else ""
            content = content.replace("xpassserno_type", documentTypeName)
            content = content.replace("xpassserno_ser", claim.xpassserno ?: "")
            content = content.replace("xeddr", claim.xeddr ?: "")
            content = content.replace("xpassget", claim.xpassget ?: "")

            // yyyy-MM-dd -> dd.MM.yyyy
            val xpassdt = claim.xpassdt
            val passportDate = if (xpassdt != null) {
                try {
                    xpassdt.substring(8, 10) + "." + xpassdt.substring(5, 7) + "." + xpassdt.substring(0, 4)
                } catch (e: IndexOutOfBoundsException) {
                    ""
                }
            } else ""
            content = content.replace("xpassdt", passportDate)
            content = content.replace("xnumident", claim.xnumident ?: "")

            // the first pension type that is set is looked up
            val pensionTypeName = when {
                claim.xpenstype != null -> {
                    val xpenstype = claim.xpenstype
                    val pensionTypes = builder.referenceData?.typeReferences
                    if (xpenstype != null && pensionTypes != null)
                        pensionTypes.entries.firstOrNull { it.value?.id == xpenstype }?.value?.name ?: ""
                    else ""
                }
                claim.xpenstypeo != null -> {
                    val xpenstypeo = claim.xpenstypeo
                    val pensionTypes = builder.referenceData?.typeReferences
                    if (xpenstypeo != null && pensionTypes != null)
                        pensionTypes.entries.firstOrNull { it.value?.id == xpenstypeo }?.value?.name ?: ""
                    else ""
                }
                claim.xpenstyper != null -> {
                    val xpenstyper = claim.xpenstyper
                    val pensionTypes = builder.referenceData?.typeReferences
                    if (xpenstyper != null && pensionTypes != null)
                        pensionTypes.entries.firstOrNull { it.value?.id == xpenstyper }?.value?.name ?: ""
                    else ""
                }
                else -> ""
            }
            content = content.replace("xpenstype", pensionTypeName)
            // xholders is inserted through toString, and a null becomes "".
            content = if (claim.xholders != null)
                content.replace("xholders", claim.xholders.toString())
            else
                content.replace("xholders", "")

            val xotherpens = claim.xotherpens
            val otherPensionTypes = builder.reasonSpinners?.otherPensionReasons
            val otherPensionName = if (xotherpens != null && otherPensionTypes != null)
                otherPensionTypes.entries.firstOrNull { it.value?.id == xotherpens }?.value?.name ?: ""
            else ""
            content = content.replace("xotherpens", otherPensionName)

            val xworking = claim.xworking
            val workTypes = builder.reasonSpinners?.workingStatuses
            val workingName = if (xworking != null && workTypes != null)
                workTypes.entries.firstOrNull { it.value?.id == xworking }?.value?.name ?: ""
            else ""
            content = content.replace("xworking", workingName)

            val xpayvar = claim.xpayvar
            val paymentTypes = builder.reasonSpinners?.paymentTypes
            val paymentTypeName = if (xpayvar != null && paymentTypes != null)
                paymentTypes.entries.firstOrNull { it.value?.id == xpayvar }?.value?.name ?: ""
            else ""
            content = content.replace("xpayvar_type", paymentTypeName)
            // Bank name and account are filled in only for payment variant "B". Every other
            // variant leaves the value empty.
            content = if (claim.xpayvar == "B")
                content.replace("xpayvar_value", "${claim.xbankname} ${claim.xbankacc}")
            else
                content.replace("xpayvar_value", "")
            // The xknow mark is always set to "V", whatever the claim contains.
            content = content.replace("xknow", "V")

            // yyyy-MM-dd -> dd.MM.yyyy
            val createdt = claim.createdt
            val createDate = if (createdt != null) {
                try {
                    createdt.substring(8, 10) + "." + createdt.substring(5, 7) + "." + createdt.substring(0, 4)
                } catch (e: IndexOutOfBoundsException) {
                    ""
                }
            } else ""
            content = content.replace("createdt", createDate)
            // Each contact is inserted only when its flag is exactly true. A false or null flag
            // blanks both the "V" mark and the phone or email.
            content = content.replace("xhassmsinform", if (claim.xhassmsinform == true) "V" else "")
            content = content.replace("xphone", if (claim.xhassmsinform == true) claim.xphone ?: "" else "")
            content = content.replace("xhasemailinform", if (claim.xhasemailinform == true) "V" else "")
            content = content.replace("xemail", if (claim.xhasemailinform == true) claim.xemail ?: "" else "")
            // If pdfData was null, html stays null and the claim view loads no content.
            html = content
        }
        
        web_view_claim?.loadDataWithBaseURL("", html, "text/HTML; charset=utf-8", "UTF-8", "");

        web_view_claim?.getSettings()?.setUseWideViewPort(true)
        web_view_claim?.getSettings()?.setLoadWithOverviewMode(true);
        web_view_claim?.setInitialScale(10);
        // The custom client receives this fragment and the main_claim file.
        web_view_claim?.setWebViewClient(
            ClaimPdfWebViewClient(this, rfile));

        val xppwanted = ClaimFormBase.claim.xppwanted
        // "P" and "E" show both tab buttons. Any other value hides both, leaving only the claim
        // view visible.
        if (xppwanted == "P" || xppwanted == "E") {
            btn_document?.setText(getString(R.string.claim_pdf_doc_tab_title))
            btn_document?.visibility = View.VISIBLE
            btn_claim?.visibility = View.VISIBLE
            hasPdfOption = true
        }
        else {
            btn_document?.visibility = View.GONE
            btn_claim?.visibility = View.GONE
            hasPdfOption = false
        }

    }
}
