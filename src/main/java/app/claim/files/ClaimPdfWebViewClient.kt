/*
 * Turns a finished claim web page into a PDF file and records the result in the claim form. When
 * the page finishes loading, the client hands the fragment's claim web view to PdfGenerator. In
 * the listener, onStart treats the file as saved: it logs and reports the file's time and size,
 * stores it as ClaimFormBase.lastFile, and then either loads the document PDF or enables Continue.
 * onFinish reports an error and disables Continue.
 */
package app.claim.files

import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import app.main.ViewIds
import app.claim.state.AppUtils
import app.claim.state.ProgressListener
import app.logging.AppLogger
import pdf.export.PdfGenerator
import ua.gov.lanrodex.App
import ua.gov.lanrodex.R
import ua.gov.lanrodex.claims.claim.StepGeneratePdfFragment
import ua.gov.lanrodex.models.claim.ClaimFile
import java.io.File

/**
 * Web view client that saves the loaded claim page as a PDF file.
 */
class ClaimPdfWebViewClient(
	@JvmField val fragment: StepGeneratePdfFragment,
	@JvmField val pdfFile: File
) : WebViewClient() {

	override fun onPageFinished(view: WebView, url: String) {
		val startTime = System.currentTimeMillis()

		// The web view is looked up from the fragment's cached views, not taken from the view
		// argument.
		PdfGenerator.generate(
			fragment.findCachedViewById(ViewIds.web_view_claim) as WebView?,
			pdfFile,
			object : ProgressListener {
				override fun onStart() {
					val endTime = System.currentTimeMillis()
					val totalTime = endTime - startTime
					val absolutePath = pdfFile.absolutePath
					val size: Long = pdfFile.length()

					AppLogger.log(this, "Claim Pdf Saved  In $totalTime ms, path $absolutePath. pdf file size $size")
					val bundle = Bundle()
					// Integer division reports whole seconds and KiB, so 2500 ms gives 2 and 3000
					// bytes gives 2.
					bundle.putString("claim_pdf_created_time", (totalTime / 1000).toString())
					bundle.putString("claim_pdf_size", (size / 1024).toString())
					ua.gov.lanrodex.App.requireAnalytics().logEvent("claim_pdf", bundle)

					val file = ClaimFile()
					// Special-code claims get the short statement type; all others get the pension
					// statement type.
					if (ClaimFormBase.isSpecialCode()) {
						file.fileTypeUi = "Заява"
						file.fileType = "zayava"
					} else {
						file.fileTypeUi = "Заява про призначення/перерахунок пенсії"
						file.fileType = "statement_pens"
					}

					file.fileName = pdfFile.name
					file.fileNameUi = pdfFile.name
					file.path = pdfFile.path
					// The generated statement is marked so it cannot be deleted from the file
					// list.
					file.canDeleteFile = false
					ClaimFormBase.lastFile = file

					if (fragment.hasPdfOption) {
						fragment.loadDocumentPdf()
					} else {
						fragment.hideProgress()
						ClaimFormBase.firstFile = null
						val buttons: View? = fragment.findCachedViewById(ViewIds.footer_buttons)
						if (buttons != null) {
							val continueButton = buttons.findViewById<Button>(R.id.btn_continue)
							continueButton?.isEnabled = true
						}
					}
				}

				override fun onFinish() {
					fragment.showMessage(fragment.getString(R.string.error_during_pdf_generate))
					fragment.hideProgress()
					val buttons: View? = fragment.findCachedViewById(ViewIds.footer_buttons)
					if (buttons != null) {
						val continueButton = buttons.findViewById<Button>(R.id.btn_continue)
						continueButton?.isEnabled = false
					}
					AppUtils.helper.logException(Exception(fragment.getString(R.string.error_during_pdf_generate)))
				}
			}
		)
	}

}
