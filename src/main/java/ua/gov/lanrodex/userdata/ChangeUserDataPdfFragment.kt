/*
 * Renders a change-of-personal-data claim as a filled HTML form in a WebView and passes it to a
 * PDF-writing web client. When the activity is created, the fragment takes a step state from the
 * dagger providers and attaches itself and a presenter to it. It then calls generateClaimPdf,
 * which reads a raw HTML template and replaces its placeholder tokens with fields of a
 * PersDataModel parsed from JSON in shared preferences. The result is loaded into the claim
 * WebView, and a ClaimPdfWebClient is given the target file under the app's files directory.
 */
package ua.gov.lanrodex.userdata

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.Button
import androidx.navigation.Navigation
import app.main.ViewIds
import app.claim.dictionary.BaseFormFragment
import app.claim.dictionary.ClaimPdfWebClient
import app.claim.dictionary.ClaimStepState
import app.claim.state.ReferenceNames
import app.claim.state.SharedPrefUtils
import app.claim.ui2.BaseFragment
import com.google.gson.Gson
import ua.gov.lanrodex.App
import ua.gov.lanrodex.MainActivity
import ua.gov.lanrodex.R
import ua.gov.lanrodex.models.claim.PersDataModel
import java.io.BufferedReader
import java.io.File
import java.io.InputStream
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class ChangeUserDataPdfFragment : BaseFragment() {
    /**
     * Set in onActivityCreated. While it is null, generateClaimPdf skips the template entirely,
     * and html stays null when it reaches the WebView.
     */
    private var dictionaries: ClaimStepState? = null

    /**
     * Serves both as the subfolder under the files directory and as the prefix of the file name,
     * so the target is filesDir/rzo_change/rzo_change_main_claim.pdf.
     */
    private val folderName = "rzo_change"

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The inflated layout supplies the web views, footer and tab buttons that generateClaimPdf
        // later looks up through ViewIds.
        return inflater.inflate(R.layout.claim_generate_pdf, container, false)
    }



    /**
     * Order matters here: the view and presenter must be attached before generateClaimPdf, because
     * the document-type and country replacements read the presenter's lists.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        dictionaries = App.dagger.pageProvider.get()
        dictionaries?.view = this;
        dictionaries?.presenter = App.dagger.wrapperProvider.get()
        generateClaimPdf()
    }


    fun generateClaimPdf() {

        // The shared static claimFile is cleared before rendering, so a file from an earlier run
        // is not left in it while this one is built.
        BaseFormFragment.claimFile = null

        // Continue is disabled here, and this method does not enable it again.
        view?.findViewById<View>(ViewIds.footer_buttons)?.findViewById<Button>(R.id.btn_continue)?.isEnabled = false

        view?.findViewById<WebView>(ViewIds.web_view_doc_id)?.setVisibility(View.GONE);

        // Zoom is turned on for both web views, although the document view is hidden just above.
        view?.findViewById<WebView>(ViewIds.web_view_claim)?.settings?.builtInZoomControls = true
        view?.findViewById<WebView>(ViewIds.web_view_doc_id)?.settings?.builtInZoomControls = true

        // Continue navigates to step five through the nav host identified by R.id.nav_pfu_fragment
        // in the main activity.
        view?.findViewById<View>(ViewIds.footer_buttons)?.findViewById<Button>(R.id.btn_continue)?.setOnClickListener{
            Navigation.findNavController(activity as MainActivity, R.id.nav_pfu_fragment).navigate(R.id.change_user_data_step_five,null);
        }


        var title:String
        title = getString(R.string.rzo_pdf_tab_title)

        view?.findViewById<Button>(ViewIds.btn_claim)?.setText(title)

        // showProgress starts the progress state; the PDF client ends it.
        showProgress()


        // The folder sits directly under the app's files directory. Because that directory already
        // exists, a single mkdir is enough, and its result is not checked.
        val path = App.getAppContext().getFilesDir().toString() + File.separator + folderName

        val directory = File(path)
        if (!directory.exists()) {
            directory.mkdir()
        }

        val sFileName = folderName + "_main_claim.pdf"
        val pdfClaim = File(path, sFileName)

        var html: String? = null

        // The template is filled only when step state exists. Otherwise html remains null.
        if (dictionaries != null) {
            val userModelKey = BaseFormFragment.userModelKey
            val strPersDataModel =
                SharedPrefUtils.getInstance().getString(userModelKey, "")
            // The saved JSON is read under the user model key. An empty or missing value gives a null
            // model, so the template is shown with its placeholders unfilled.
            val persDataModel: PersDataModel? =
                Gson().fromJson(strPersDataModel, PersDataModel::class.java);

            // The whole template is read into memory as one string, and use closes the reader
            // afterwards.
            val `in`: InputStream = App.getAppContext().getResources().openRawResource(R.raw.claim_rzo)
            val inDoc: BufferedReader = `in`.bufferedReader()
            html = inDoc.use { it.readText() }
            // Fill the template placeholders with the saved personal data
            if (persDataModel != null) {
                val d = persDataModel

                // String.replace substitutes every occurrence of a token, and a null model field
                // becomes an empty string, so the token is erased rather than left visible.
                html = html.replace(
                    "vstpi_ln_name",
                    d.vstpi_ln_name ?: ""
                )
                html = html.replace(
                    "vstpi_fn_name",
                    d.vstpi_fn_name ?: ""
                )
                html = html.replace(
                    "vstpi_sn_name",
                    d.vstpi_sn_name ?: ""
                )
                html = html.replace(
                    "vstpi_numident",
                    d.vstpi_numident ?: ""
                )
                html = html.replace(
                    "vstpi_nt_name",
                    d.vstpi_nt_name ?: ""
                )
                html = html.replace(
                    "vstpi_cd_phone_mob",
                    d.vstpi_cd_phone_mob ?: ""
                )
                html = html.replace(
                    "vstpi_dc_serial",
                    d.vstpi_dc_serial ?: ""
                )
                html = html.replace(
                    "vstpi_dc_number",
                    d.vstpi_dc_number ?: ""
                )

                html = html.replace(
                    "vstpi_dc_issued_who",
                    d.vstpi_dc_issued_who ?: ""
                )

                html = html.replace(
                    "vstpi_adb_city",
                    d.vstpi_adb_city ?: ""
                )
                html = html.replace(
                    "vstpi_adr_postcode",
                    d.vstpi_adr_postcode ?: ""
                )
                html = html.replace(
                    "vstpi_adr_region",
                    d.vstpi_adr_region ?: ""
                )
                html = html.replace(
                    "vstpi_adr_district",
                    d.vstpi_adr_district ?: ""
                )
                html = html.replace(
                    "vstpi_adr_city",
                    d.vstpi_adr_city ?: ""
                )
                html = html.replace(
                    "vstpi_adr_street",
                    d.vstpi_adr_street ?: ""
                )
                html = html.replace(
                    "vstpi_adr_building",
                    d.vstpi_adr_building ?: ""
                )
                html = html.replace(
                    "vstpi_adr_block",
                    d.vstpi_adr_block ?: ""
                )
                html = html.replace(
                    "vstpi_adr_apartment",
                    d.vstpi_adr_apartment ?: ""
                )

                html = html.replace(
                    "vstpi_adh_postcode",
                    d.vstpi_adh_postcode ?: ""
                )
                html = html.replace(
                    "vstpi_adh_region",
                    d.vstpi_adh_region ?: ""
                )
                html = html.replace(
                    "vstpi_adh_district",
                    d.vstpi_adh_district ?: ""
                )
                html = html.replace(
                    "vstpi_adh_city",
                    d.vstpi_adh_city ?: ""
                )
                html = html.replace(
                    "vstpi_adh_street",
                    d.vstpi_adh_street ?: ""
                )
                html = html.replace(
                    "vstpi_adh_building",
                    d.vstpi_adh_building ?: ""
                )
                html = html.replace(
                    "vstpi_adh_block",
                    d.vstpi_adh_block ?: ""
                )
                html = html.replace(
                    "vstpi_adh_apartment",
                    d.vstpi_adh_apartment ?: ""
                )

                // An id of 1 marks the male box with V and 2 marks the female box. Any other
                // value, including null, leaves both tokens in the HTML unchanged.
                if (d.vstpi_sex_id == 1) {
                    html = html.replace("sex_male", "V")
                    html = html.replace("sex_female", "")
                } else if (d.vstpi_sex_id == 2) {
                    html = html.replace("sex_male", "")
                    html = html.replace("sex_female", "V")
                }

                // The date is rearranged from year-month-day to day.month.year by fixed positions.
                // For example, "1985-03-07" gives "07" from 8..10, "03" from 5..7 and "1985" from
                // 0..4, so the result is "07.03.1985". Only the first ten characters are used, so
                // a longer value such as "1985-03-07T00:00:00" also works. Anything shorter than
                // ten characters throws and becomes empty.
                var tmpStr3: String =
                    d.vstpi_birth_dt ?: ""
                try {
                    tmpStr3 =
                        tmpStr3.substring(8, 10)
                            .toString() + "." + tmpStr3.substring(
                            5,
                            7
                        ) + "." + tmpStr3.substring(0, 4)
                } catch (exIE: IndexOutOfBoundsException) {
                    tmpStr3 = ""
                }
                html = html.replace("vstpi_birth_dt", tmpStr3)

                // The document issue date goes through the same positional reshuffle, and a value
                // shorter than ten characters becomes empty.
                var tmpStr1 =
                    d.vstpi_dc_issued_dt ?: ""
                try {
                    tmpStr1 =
                        tmpStr1.substring(8, 10)
                            .toString() + "." + tmpStr1.substring(
                            5,
                            7
                        ) + "." + tmpStr1.substring(0, 4)
                } catch (exIE: IndexOutOfBoundsException) {
                    tmpStr1 = ""
                }
                html = html.replace("vstpi_dc_issued_dt", tmpStr1)


                // Today's date is first formatted as yyyy-MM-dd so that the same substring
                // reshuffle can produce dd.MM.yyyy for the doc_date token.
                val today = Calendar.getInstance()
                val sdf = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
                sdf.calendar = today
                var tmpStr2: String = sdf.format(today.time) ?: ""
                try {
                    tmpStr2 =
                        tmpStr2.substring(8, 10)
                            .toString() + "." + tmpStr2.substring(
                            5,
                            7
                        ) + "." + tmpStr2.substring(0, 4)
                } catch (exIE: IndexOutOfBoundsException) {
                    tmpStr2 = ""
                }

                html = html.replace("doc_date", tmpStr2)

                // Numeric ids are turned into strings and resolved to display names through
                // ReferenceNames, using the presenter's document types or countries. The name
                // found replaces the token.
                html = html.replace(
                    "vstpi_dc_type",
                    ReferenceNames.getNameById(
                        d.vstpi_dc_type?.toString(),
                        dictionaries?.presenter?.documentTypes
                    )
                )
                html = html.replace(
                    "vstpi_adb_cn",
                    ReferenceNames.getNameById(
                        d.vstpi_adb_cn?.toString(),
                        dictionaries?.presenter?.countries
                    )
                )
                html = html.replace(
                    "vstpi_adr_cn",
                    ReferenceNames.getNameById(
                        d.vstpi_adr_cn?.toString(),
                        dictionaries?.presenter?.countries
                    )
                )
                html = html.replace(
                    "vstpi_adh_cn",
                    ReferenceNames.getNameById(
                        d.vstpi_adh_cn?.toString(),
                        dictionaries?.presenter?.countries
                    )
                )
            }
        }





        // The filled HTML is loaded with empty base and history URLs. If the model was missing,
        // the template is shown with its tokens unfilled.
        view?.findViewById<WebView>(ViewIds.web_view_claim)
            ?.loadDataWithBaseURL(
                "",
                html,
                "text/HTML; charset=utf-8",
                "UTF-8",
                ""
            )

        // Wide viewport, overview mode and an initial scale of 10 percent together fit the whole
        // page into the view.
        view?.findViewById<WebView>(ViewIds.web_view_claim)?.settings?.useWideViewPort = true
        view?.findViewById<WebView>(ViewIds.web_view_claim)?.settings?.loadWithOverviewMode = true
        view?.findViewById<WebView>(ViewIds.web_view_claim)?.setInitialScale(10)


        // The client receives this fragment and the target file in the rzo_change folder, which
        // the writer then produces from the loaded page.
        view?.findViewById<WebView>(ViewIds.web_view_claim)?.setWebViewClient(ClaimPdfWebClient(this,pdfClaim))

        // Both tab buttons are hidden, and the document web view was hidden earlier, so only the
        // claim view remains visible.
        view?.findViewById<Button>(ViewIds.btn_document)?.visibility =
           View.GONE
        view?.findViewById<Button>(ViewIds.btn_claim)?.visibility = View.GONE
    }
}
