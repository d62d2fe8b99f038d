/*
 * Drives a WebView's print adapter by hand instead of through the print dialog: generate checks
 * its input and starts layout, a finished layout leads to write, and every later outcome ends in
 * finish, which closes the adapter and reports to the listener. The file counts as written only
 * when the write step finished and left a non-empty file.
 */
package pdf.export

import android.os.Bundle
import android.os.CancellationSignal
import android.os.Handler
import android.os.Looper
import android.os.ParcelFileDescriptor
import android.print.PageRange
import android.print.PrintAttributes
import android.print.PrintDocumentAdapter
import android.print.PrintDocumentInfo
import android.webkit.WebView
import app.claim.state.ProgressListener
import app.logging.AppLogger
import java.io.File

/**
 * Prints the page shown in a WebView into a PDF file (A4) through Android's print framework:
 * WebView.createPrintDocumentAdapter, then the adapter's layout and write steps.
 * The listener's onStart is called when the file is written, onFinish when it is not.
 */
object PdfGenerator {

    @JvmStatic
    fun generate(webView: WebView?, file: File, listener: ProgressListener) {
        // Without a WebView nothing is printed, and onFinish is called at once on the calling
        // thread rather than posted like the later outcomes.
        if (webView == null) {
            listener.onFinish()
            return
        }

        // An adapter that cannot be created is logged and treated like a missing WebView.
        val adapter: PrintDocumentAdapter? = try {
            webView.createPrintDocumentAdapter(file.name)
        } catch (e: Exception) {
            AppLogger.logValues(this, "Print adapter is not available. $e")
            null
        }
        if (adapter == null) {
            listener.onFinish()
            return
        }

        val attributes = PrintAttributes.Builder()
            .setMediaSize(PrintAttributes.MediaSize.ISO_A4)
            .setResolution(PrintAttributes.Resolution("pdf", "pdf", 600, 600))
            .setMinMargins(PrintAttributes.Margins.NO_MARGINS)
            .build()

        // The parent folder is created first, because opening the file with MODE_CREATE makes the
        // file but not missing folders.
        file.parentFile?.let { if (!it.exists()) it.mkdirs() }

        try {
            // The adapter is called in the print framework's order: onStart, onLayout, then
            // onWrite from the layout callback, and onFinish in finish.
            adapter.onStart()
            adapter.onLayout(null, attributes, CancellationSignal(), object : PrintDocumentAdapter.LayoutResultCallback() {
                override fun onLayoutFinished(info: PrintDocumentInfo?, changed: Boolean) {
                    write(adapter, file, listener)
                }

                override fun onLayoutFailed(error: CharSequence?) {
                    AppLogger.logValues(this, "Pdf layout failed: $error")
                    finish(adapter, listener, false)
                }

                override fun onLayoutCancelled() {
                    finish(adapter, listener, false)
                }
            }, Bundle())
        } catch (e: Exception) {
            AppLogger.logValues(this, "Pdf layout exception $e")
            finish(adapter, listener, false)
        }
    }

    private fun write(adapter: PrintDocumentAdapter, file: File, listener: ProgressListener) {
        // CREATE with TRUNCATE makes the file if it is absent and empties it if it is present, so
        // a shorter PDF never keeps the tail of an older one at the same path.
        val descriptor: ParcelFileDescriptor = try {
            ParcelFileDescriptor.open(
                file,
                ParcelFileDescriptor.MODE_CREATE or ParcelFileDescriptor.MODE_TRUNCATE or ParcelFileDescriptor.MODE_READ_WRITE
            )
        } catch (e: Exception) {
            AppLogger.logValues(this, "Can't open pdf file ${file.path}. $e")
            finish(adapter, listener, false)
            return
        }

        try {
            adapter.onWrite(arrayOf(PageRange.ALL_PAGES), descriptor, CancellationSignal(), object : PrintDocumentAdapter.WriteResultCallback() {
                override fun onWriteFinished(pages: Array<out PageRange>?) {
                    // The descriptor is closed before the listener is told, so the file is
                    // complete when the caller reads it. A write that finished but left 0 bytes
                    // still counts as failed.
                    close(descriptor)
                    finish(adapter, listener, file.exists() && file.length() > 0)
                }

                override fun onWriteFailed(error: CharSequence?) {
                    AppLogger.logValues(this, "Pdf write failed: $error")
                    close(descriptor)
                    finish(adapter, listener, false)
                }

                override fun onWriteCancelled() {
                    close(descriptor)
                    finish(adapter, listener, false)
                }
            })
        } catch (e: Exception) {
            AppLogger.logValues(this, "Pdf write exception $e")
            close(descriptor)
            finish(adapter, listener, false)
        }
    }

    private fun close(descriptor: ParcelFileDescriptor) {
        // Close errors are only logged; they do not change the outcome passed to finish.
        try {
            descriptor.close()
        } catch (e: Exception) {
            AppLogger.logValues(this, "Can't close pdf file. $e")
        }
    }

    /** The listener is always called on the main thread, as the callers touch views. */
    private fun finish(adapter: PrintDocumentAdapter, listener: ProgressListener, written: Boolean) {
        // The adapter's onFinish runs first and its errors are only logged, so the listener is
        // still told.
        try {
            adapter.onFinish()
        } catch (e: Exception) {
            AppLogger.logValues(this, "Print adapter finish exception $e")
        }
        // A new main-thread Handler posts the report, so even a caller already on the main thread
        // hears back only after the current call has returned.
        Handler(Looper.getMainLooper()).post {
            if (written) listener.onStart() else listener.onFinish()
        }
    }
}
