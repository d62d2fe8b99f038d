/*
 * A full-screen camera activity that reads one code with ZXing and returns its text to the calling
 * activity. onResume registers this activity as the result handler and starts the camera. The
 * first decoded result is logged and put in the result intent under qrKey() with RESULT_OK, and
 * then the activity finishes.
 */
package ua.gov.lanrodex.zalritor

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import app.logging.AppLogger
import com.google.zxing.Result
import me.dm7.barcodescanner.zxing.ZXingScannerView

class QrCodeScanner : AppCompatActivity(), ZXingScannerView.ResultHandler {
    var scannerView: ZXingScannerView? = null
    companion object {
        /**
         * The calling activity must read the scanned text from the returned intent under this same
         * key.
         */
        @JvmStatic fun qrKey(): String = "qrKey"
    }
    override fun handleResult(rawResult: Result) {

        AppLogger.logValues("QR result 0 ", rawResult.text)
        AppLogger.logValues("QR result 1 ", rawResult.barcodeFormat.toString())
        val returnIntent = Intent()
        returnIntent.putExtra(qrKey(), rawResult.text)
        setResult(RESULT_OK, returnIntent)
        this.finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        scannerView = ZXingScannerView(this)
        setContentView(scannerView)
    }
    /**
     * Stops the camera whenever the activity leaves the foreground; onResume restores the handler
     * and starts it again.
     */
    override fun onPause() {
        super.onPause()
        scannerView?.stopCamera()
    }

    override fun onResume() {
        super.onResume()
        // The handler is set before the camera starts, so the first decode already has a receiver.
        scannerView?.setResultHandler(this)
        scannerView?.startCamera()
    }

}
