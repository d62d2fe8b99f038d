/*
 * Turns the claim web page into a PDF once the WebView finishes loading, then reports the outcome
 * back to the hosting fragment. onPageFinished hands the fragment's claim WebView, the target file
 * and a listener to PdfGenerator. The listener's onStart callback logs timing and size, sends an
 * analytics event, stores the PDF as the claim file and enables the continue button. Its onFinish
 * callback shows and logs an error and disables the button. Both callbacks hide the fragment's
 * progress state.
 */
package app.talsator.claim

import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import app.main.ViewIds
import app.claim.core.state.AppUtils
import app.claim.state.ProgressListener
import app.logging.AppLogger
import pdf.export.PdfGenerator
import ua.gov.lanrodex.App
import ua.gov.lanrodex.R
import ua.gov.lanrodex.talsator.TalsaTorPdfFragment
import ua.gov.lanrodex.models.claim.ClaimFile
import java.io.File

/**
 * The fragment supplies the view, strings, messages and progress control; pdfFile is the output
 * given to the generator and later read back for its size, name and path.
 */
class ClaimPdfWebClient(
        private val fragment: TalsaTorPdfFragment,
        private val pdfFile: File
) : WebViewClient() {
    override fun onPageFinished(view: WebView, url: String) {
        // The start time is taken before generation, so the logged duration covers everything
        // until the listener's onStart runs.
        val savePdfTimeStart = System.currentTimeMillis()
        PdfGenerator
                .generate(
                        fragment.view?.findViewById<WebView>(ViewIds.web_view_claim),
                        pdfFile,
                        object : ProgressListener {
                            override fun onStart() {
                                val pdfTime = System.currentTimeMillis() - savePdfTimeStart
                                val pdfPath = pdfFile.absolutePath
                                val pdfSize = pdfFile.length()
                                AppLogger.logValues(this,
                                        "Claim Pdf Saved " +
                                                " In " +
                                                pdfTime +
                                                " ms, path " +
                                                pdfPath +
                                                ". pdf file size " +
                                                pdfSize
                                )
                                val bundle = Bundle()
                                // Integer division sends time in whole seconds and size in whole
                                // kilobytes, e.g. 2500 ms becomes "2" and 3000 bytes becomes "2".
                                bundle.putString("claim_pdf_created_time", "${pdfTime / 1000}")
                                bundle.putString("claim_pdf_size", "${pdfSize / 1024}")
                                App.firebaseAnalytics.logEvent("claim_pdf", bundle)
                                val newFile = ClaimFile()
                                newFile.fileTypeUi = "\u0417\u0430\u044f\u0432\u0430"
                                newFile.fileType = "auto_pens_form"
                                newFile.fileName = pdfFile.name
                                newFile.fileNameUi = pdfFile.name
                                newFile.path = pdfFile.path
                                newFile.canDeleteFile = false
                                // Stored statically on ClaimFormFragment;
                                // TalsaTorStepFivePresenter reads it back to add the PDF to the
                                // files it signs and deletes it after a successful send.
                                ClaimFormFragment.setClaimFile(newFile)
                                // Here hideProgress is called to leave the progress state once
                                // generation is done.
                                fragment.hideProgress()
                                // The continue button sits inside the footer layout; both lookups
                                // are null-safe, so a fragment without a view just skips enabling
                                // it.
                                val btn = fragment.view?.findViewById<View>(ViewIds.footer_buttons)?.findViewById<Button?>(R.id.btn_continue)
                                btn?.isEnabled = true
                            }

                            override fun onFinish() {
                                fragment.showMessage(fragment.getString(R.string.error_during_pdf_generate))
                                fragment.hideProgress()
                                val btn = fragment.view?.findViewById<View>(ViewIds.footer_buttons)?.findViewById<Button?>(R.id.btn_continue)
                                btn?.isEnabled = false
                                AppUtils.logException(Exception(fragment.getString(R.string.error_during_pdf_generate)))
                            }
                        })
    }
}
