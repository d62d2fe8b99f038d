/*
 * Builds a filled-in HTML version of a pension card appeal and shows it in a WebView inside a
 * fragment. On each resume the fragment takes a fresh ClaimPresenterHolder from the dagger graph
 * and links it to itself and to a writer. fillQuaviNixPdf then reads a raw HTML template, swaps
 * literal placeholder tokens for values from AppealStepFragment.bankDirectory(), stored claim
 * files and presenter references, and loads the result. The WebView gets a PdfWebViewClient bound
 * to a PDF path chosen per claim type. Views are looked up through a per-fragment cache that is
 * emptied when the view hierarchy is destroyed.
 */
package ua.gov.lanrodex.penscardappeal

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.Button
import androidx.navigation.Navigation
import app.claim.pdf.AppealStepFragment
import app.claim.pdf.ClaimPresenterHolder
import app.claim.pdf.PdfWebViewClient
import app.claim.ui.ClaimFileListType
import app.claim.ui2.BaseFragment
import app.main.ViewIds
import app.claim.state.SharedPrefUtils
import com.google.gson.Gson
import ua.gov.lanrodex.App
import ua.gov.lanrodex.MainActivity
import ua.gov.lanrodex.R
import ua.gov.lanrodex.models.claim.ClaimFile
import java.io.File
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class QuaviNixAppealPdfFragment : BaseFragment() {
    /**
     * Replaced with a new provider instance on every onResume; while it is null, fillQuaviNixPdf
     * builds no HTML and passes null to the WebView.
     */
    var viewModel: ClaimPresenterHolder? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.claim_generate_pdf, container, false)
    }

    /**
     * Resets the stored claim file, disables Continue, hides the document WebView and both tab
     * buttons, and renders the claim HTML; it is called from onResume, so it runs again each time
     * the screen comes back to the foreground.
     */
    fun fillQuaviNixPdf() {
        AppealStepFragment.setClaimFile(null)
        // The Continue button stays disabled here and nothing in this method turns it back on; the
        // listener set below navigates to step four once it is enabled.
        findCachedView(ViewIds.footer_buttons)?.findViewById<Button>(R.id.btn_continue)?.isEnabled = false
        (findCachedView(ViewIds.web_view_doc_id) as WebView?)?.visibility = View.GONE

        (findCachedView(ViewIds.web_view_claim) as WebView?)?.settings?.builtInZoomControls = true
        (findCachedView(ViewIds.web_view_doc_id) as WebView?)?.settings?.builtInZoomControls = true

        findCachedView(ViewIds.footer_buttons)?.findViewById<Button>(R.id.btn_continue)?.setOnClickListener {
            val nav = Navigation.findNavController(activity as MainActivity, R.id.nav_pfu_fragment)
            nav.navigate(R.id.claim_pension_card_step_four, null)
        }
        val title = getString(R.string.rzo_pdf_tab_title)
        (findCachedView(ViewIds.btn_claim) as Button?)?.text = title
        showProgress()

        val claimType = AppealStepFragment.claimType()
        // The output folder is named after the claim type and sits under the app's internal files
        // directory; mkdir creates only this last level, which is enough because filesDir itself
        // already exists.
        val dirPath = App.getContext().filesDir.toString() + File.separator + claimType
        val pdfDir = File(dirPath)
        if (!pdfDir.exists()) pdfDir.mkdir()
        // For claim type PPP this gives <filesDir>/PPP/PPP_main_claim.pdf; the file is only handed
        // to PdfWebViewClient and is not written in this method.
        val pdf = File(dirPath, "${claimType}_main_claim.pdf")

        // Read at the end of the template pass to decide whether is_hidden sections are hidden and
        // whether vppisrstacsk is ticked.
        val isPpp = AppealStepFragment.claimType() == "PPP"

        // Fill the HTML template placeholders with the appeal data
        val html = viewModel?.let { appeal ->
            val bankDirectory = AppealStepFragment.bankDirectory()
            // Each replace swaps every occurrence of a literal token across the whole text, so no
            // token may appear inside one replaced later, or the earlier pass would break it.
            // Dates are sliced by position and expect a YYYY-MM-DD prefix: substring(0,4) is the
            // year, (5,7) the month and (8,10) the day.
            val htmlText = App.getContext().resources.openRawResource(R.raw.claim_pens_card_doc)
                .bufferedReader()
                .use { reader ->
                    reader.readText()
                }
                .replace("xpensioneerphoto", run {
                    // Claim files are stored as a JSON list under a key suffixed with the claim
                    // type; with the empty default Gson returns null, which leaves the photo token
                    // blank.
                    val filesSpCurrent = SharedPrefUtils.instance().getString("FILES_SP_KEY" + AppealStepFragment.claimType(), "")
                    val listClaimFileType = ClaimFileListType().type
                    val claimList = Gson().fromJson<List<ClaimFile>?>(filesSpCurrent, listClaimFileType)
                    val file = claimList?.find { t -> t.fileType == "pens_photo" }
                    if (file != null && File(file.path).exists()) "file://${File(file.path).absolutePath}" else ""
                })
                .replace("orgid", run {
                    val orgId = bankDirectory.pfuRegionId
                    // The region id is compared as text with each reference id; a missing id,
                    // missing references or no match all yield an empty name.
                    if (orgId != null && appeal.presenter?.opfuReferences != null)
                        appeal.presenter?.opfuReferences?.values?.find { t -> t?.id == orgId.toString() }?.name ?: ""
                    else
                        ""
                })
                .replace("xsurname", bankDirectory.lastName ?: "")
                .replace("xname", bankDirectory.firstName ?: "")
                .replace("xpatronymic", bankDirectory.patronymic ?: "")
                .replace("vpppiblat", bankDirectory.latinName ?: "")
                .replace("xbirtdt_day_of_month", bankDirectory.dateOfBirth?.let { it.substring(8, 10) } ?: "")
                .replace("xbirtdt_month", bankDirectory.dateOfBirth?.let { it.substring(5, 7) } ?: "")
                .replace("xbirtdt_year", bankDirectory.dateOfBirth?.let { it.substring(0, 4) } ?: "")
                .replace("xpassserno_value", bankDirectory.passportSerial ?: "")
                .replace("xpassdt_day_of_month", bankDirectory.passportDate?.let { it.substring(8, 10) } ?: "")
                .replace("xpassdt_month", bankDirectory.passportDate?.let { it.substring(5, 7) } ?: "")
                .replace("xpassdt_year", bankDirectory.passportDate?.let { it.substring(0, 4) } ?: "")
                .replace("xpassget", bankDirectory.passportIssuer ?: "")
                .replace("xnumident", bankDirectory.identNumber ?: "")
                .replace("xpenstype", bankDirectory.pensType ?: "")
                .replace("xphone", bankDirectory.phoneNumber ?: "")
                .replace("xemail", bankDirectory.email ?: "")
                .replace("xliveaddr", (bankDirectory.liveRegion ?: "") + " " +
                        (bankDirectory.liveDistrict ?: "") + " " +
                        (bankDirectory.liveCity ?: "") + " " +
                        (bankDirectory.liveStreet ?: "") + " " +
                        (bankDirectory.liveHouse ?: "") + " " +
                        (bankDirectory.liveBlock ?: "") + " " +
                        (bankDirectory.liveFlat ?: "") + " " +
                        (bankDirectory.liveIndex ?: "") + " " +
                        (bankDirectory.liveExtra ?: "") + "                  "
                )
                .replace("xrealaddr", (bankDirectory.realRegion ?: "") + " " +
                        (bankDirectory.realDistrict ?: "") + " " +
                        (bankDirectory.realCity ?: "") + " " +
                        (bankDirectory.realStreet ?: "") + " " +
                        (bankDirectory.realHouse ?: "") + " " +
                        (bankDirectory.realBlock ?: "") + " " +
                        (bankDirectory.realFlat ?: "") + " " +
                        (bankDirectory.realIndex ?: "") + " " +
                        (bankDirectory.realExtra ?: "") + "                  "
                )
                .replace("createdt", run {
                    // Today's date is formatted as year-month-day, then cut at fixed positions and
                    // rejoined as day.month.year with dots.
                    val calendar = Calendar.getInstance()
                    val sdf = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
                    sdf.calendar = calendar
                    val date = sdf.format(calendar.time)
                    try {
                        "${date.substring(8, 10)}.${date.substring(5, 7)}.${date.substring(0, 4)}"
                    } catch (e: IndexOutOfBoundsException) {
                        ""
                    }
                })
                .replace("bank_branch_id_address", (bankDirectory.branchAddrPart1 ?: "") + " " + (bankDirectory.branchAddrPart2 ?: ""))
                .replace("xpayvar_type", bankDirectory.payType ?: "")
                .replace("xpayvar_value", bankDirectory.payValue ?: "")
                .replace("xpassserno_type", "Паспорт")
                .replace("personal_account_number", bankDirectory.accountNumber ?: "")
                .run {
                    // Only a sexId of exactly "M" marks the male box; any other value, null
                    // included, marks the female box with V.
                    when {
                        bankDirectory.sexId == "M" -> {
                            this
                                .replace("gender_male", "V")
                                .replace("gender_female", "")
                        }
                        else -> {
                            this
                                .replace("gender_male", "")
                                .replace("gender_female", "V")
                        }
                    }
                }
                .replace("xinvgroup", bankDirectory.groupCode ?: "")
                .replace("xinvsubgroup", bankDirectory.subgroupCode ?: "")
                .replace("xinvdtstop_day_of_month", bankDirectory.stopDate?.let { it.substring(8, 10) } ?: "")
                .replace("xinvdtstop_month", bankDirectory.stopDate?.let { it.substring(5, 7) } ?: "")
                .replace("xinvdtstop_year", bankDirectory.stopDate?.let { it.substring(0, 4) } ?: "")
                .replace("disability_reason", (bankDirectory.disabilityReason1 ?: "") + " " + (bankDirectory.disabilityReason2 ?: "") + " ")
                .replace("disability_with_disorders", bankDirectory.disorders ?: "")
                .replace("fio_documenttype", "")
                .replace("cb_documenttype", "")
                .replace("name_of_military_authority", "")
                .run {
                    // For PPP claims every is_hidden token becomes the word hidden and
                    // vppisrstacsk stays in the text; other types tick vppisrstacsk with V and
                    // remove is_hidden.
                    if (isPpp) {
                        this.replace("is_hidden", "hidden")
                    } else {
                        this.replace("vppisrstacsk", "V").replace("is_hidden", "")
                    }
                }
            htmlText
        }
        (findCachedView(ViewIds.web_view_claim) as WebView?)?.loadDataWithBaseURL("", html, "text/HTML; charset=utf-8", "UTF-8", "")
        (findCachedView(ViewIds.web_view_claim) as WebView?)?.settings?.useWideViewPort = true
        (findCachedView(ViewIds.web_view_claim) as WebView?)?.settings?.loadWithOverviewMode = true
        (findCachedView(ViewIds.web_view_claim) as WebView?)?.setInitialScale(10)
        (findCachedView(ViewIds.web_view_claim) as WebView?)?.webViewClient = PdfWebViewClient(this, pdf)

        (findCachedView(ViewIds.btn_document) as Button?)?.visibility = View.GONE
        (findCachedView(ViewIds.btn_claim) as Button?)?.visibility = View.GONE
    }

    /**
     * The holder, its view and its presenter must be set before fillQuaviNixPdf, because the HTML
     * is built only when viewModel is non-null and it reads presenter references.
     */
    override fun onResume() {
        super.onResume()
        viewModel = App.dagger.readerProvider.get()
        viewModel?.view = this
        viewModel?.presenter = App.dagger.writerProvider.get()

        fillQuaviNixPdf()
    }

    /**
     * Empties the map but keeps it, so later lookups refill it from the current view.
     */
    fun clearFindViewByIdCache() {
        viewCache?.clear()
    }

    /**
     * Created lazily by findCachedView; its entries hold views from one view hierarchy and must
     * not outlive it.
     */
    var viewCache: HashMap<Int, View?>? = null

    // Looks up views by id once and keeps them until the view is destroyed
    fun findCachedView(id: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        // A cached entry is reused directly. On a miss the current view is searched, and an id
        // that is absent, or a view not yet created, returns null without being cached, so a later
        // call searches again.
        var result = viewCache!![id]
        if (result == null) {
            result = view?.findViewById(id) ?: return null
            viewCache!![id] = result
        }
        return result
    }

    /**
     * Clearing after super.onDestroyView drops references to destroyed views, so the views from
     * the next onCreateView are looked up fresh.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        clearFindViewByIdCache()
    }
}
