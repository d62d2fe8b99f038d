/*
 * Turns the claim page into a PDF once the WebView finishes loading, then reacts to the
 * generator's callbacks. onStart logs the timing and size, stores the file as a ClaimFile in the
 * shared BaseFormFragment.claimFile slot, and enables the continue button. SendUserDataCoroutine
 * later appends that ClaimFile to the files it signs. onFinish shows an error toast, reports the
 * error and disables that button. Both callbacks hide the progress indicator.
 */
package app.claim.dictionary

import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import android.widget.Toast
import app.main.ViewIds
import app.claim.state.AppUtils
import app.claim.state.ProgressListener
import app.logging.AppLogger
import ua.gov.lanrodex.App
import ua.gov.lanrodex.R
import ua.gov.lanrodex.models.claim.ClaimFile
import ua.gov.lanrodex.userdata.ChangeUserDataPdfFragment
import java.io.File
import pdf.export.PdfGenerator

class ClaimPdfWebClient(val fragment: ChangeUserDataPdfFragment,
                        val pdfFile : File) : WebViewClient() {

    override fun onPageFinished(view: WebView, url: String) {
        // Taken before generation starts, so the elapsed time computed in onStart covers the whole
        // generation.
        val generateStart = System.currentTimeMillis()

        // The WebView comes from the fragment's own view, not the view parameter; if the fragment
        // has no view, null is passed.
        PdfGenerator.generate(fragment.view?.findViewById<WebView>(ViewIds.web_view_claim), pdfFile, object : ProgressListener {
            override fun onFinish() {
                Toast.makeText(App.getAppContext(), fragment.getString(R.string.error_during_pdf_generate), Toast.LENGTH_SHORT).show()
                fragment.hideProgress()
                fragment.view?.findViewById<android.view.View>(ViewIds.footer_buttons)?.findViewById<Button>(R.id.btn_continue)?.isEnabled = false
                AppUtils.helper.reportError(Exception(fragment.getString(R.string.error_during_pdf_generate)))
            }

            override fun onStart() {
                val generatedTime = System.currentTimeMillis() - generateStart
                val savedPath = pdfFile.absolutePath
                val fileSize = pdfFile.length()
                AppLogger.logValues(this, "Claim Pdf Saved  In $generatedTime ms, path $savedPath. pdf file size $fileSize")
                val extra = Bundle()
                // Integer division: 2500 ms is logged as "2" seconds, and a 150000-byte file is
                // logged as "146" kilobytes.
                extra.putString("claim_pdf_created_time", (generatedTime / 1000).toString())
                extra.putString("claim_pdf_size", (fileSize / 1024).toString())
                App.requireAnalytics().logEvent("claim_pdf", extra)
                val pdf = ClaimFile()
                pdf.fileTypeUi = "Заява"
                pdf.fileType = "rzo_form"
                pdf.fileName = pdfFile.name
                pdf.fileNameUi = pdfFile.name
                pdf.path = pdfFile.path
                pdf.canDeleteFile = false
                // SendUserDataCoroutine reads this slot and adds the file to the list it signs and
                // submits.
                BaseFormFragment.claimFile = pdf
                fragment.hideProgress()
                fragment.view?.findViewById<android.view.View>(ViewIds.footer_buttons)?.findViewById<Button>(R.id.btn_continue)?.isEnabled = true
            }

        })
    }
}
