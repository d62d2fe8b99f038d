/*
 * Once the claim page finishes loading, renders the claim WebView to a PDF file and hands the
 * result to the appeal flow. PdfGenerator.generate reports through a ProgressListener. onStart
 * logs timing and size to the logger and analytics, registers the file as the claim document,
 * hides progress and enables Continue. onFinish shows an error, hides progress, disables Continue
 * and logs an exception.
 */
package app.claim.pdf

import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import app.main.ViewIds
import app.main.core.util.AppUtils
import app.claim.state.ProgressListener
import app.logging.AppLogger
import common.ui.extensions.showMessage
import java.io.File
import pdf.export.PdfGenerator
import ua.gov.lanrodex.App
import ua.gov.lanrodex.R
import ua.gov.lanrodex.models.claim.ClaimFile
import ua.gov.lanrodex.penscardappeal.QuaviNixAppealPdfFragment

class PdfWebViewClient(val fragment: QuaviNixAppealPdfFragment, val pdfFile: File) : WebViewClient() {

    override fun onPageFinished(view: WebView, url: String) {
        // Start of the interval that is reported as the generation time.
        val startTime = System.currentTimeMillis()
        PdfGenerator.generate(fragment.findCachedView(ViewIds.web_view_claim) as WebView?, pdfFile, object : ProgressListener {

            override fun onStart() {
                val pdfCreated = System.currentTimeMillis() - startTime
                val pdfSize = pdfFile.length()
                AppLogger.logValues(this, "Claim Pdf Saved  In " + pdfCreated + " ms, path " + pdfFile.absolutePath + ". pdf file size " + pdfSize)
                val bundle = Bundle()
                // Example: 2500 ms gives "2" seconds and 150000 bytes give "146" KB, since integer
                // division drops fractions.
                bundle.putString("claim_pdf_created_time", (pdfCreated / 1000).toString())
                bundle.putString("claim_pdf_size", (pdfSize / 1024).toString())
                App.requireAnalytics().logEvent("claim_pdf", bundle)
                val claimFile = ClaimFile()
                claimFile.fileTypeUi = "Заява"
                claimFile.fileType = "zav_vyg_epp"
                claimFile.fileName = pdfFile.name
                claimFile.fileNameUi = pdfFile.name
                claimFile.path = pdfFile.path
                // The claim document is registered under type zav_vyg_epp with deletion disabled;
                // loadReferences leaves that same id out of its list.
                claimFile.canDeleteFile = false
                AppealStepFragment.setClaimFile(claimFile)
                fragment.hideProgress()
                val footerContainer = fragment.findCachedView(ViewIds.footer_buttons)
                // Continue is reached through the cached footer view; if either lookup returns
                // null, nothing changes.
                footerContainer?.findViewById<Button>(R.id.btn_continue)?.isEnabled = true
            }

            override fun onFinish() {
                val error = fragment.getString(R.string.error_during_pdf_generate)
                showMessage(fragment, error)
                fragment.hideProgress()
                val footerContainer = fragment.findCachedView(ViewIds.footer_buttons)
                footerContainer?.findViewById<Button>(R.id.btn_continue)?.isEnabled = false
                AppUtils.helper.logException(Exception(fragment.getString(R.string.error_during_pdf_generate)))
            }
        })
    }
}
