package ua.gov.lanrodex.zalritor

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import app.logging.AppLogger
import c.c.e.k_2
import k.a.a.b.a_2

class QrCodeScanner : AppCompatActivity(), a_2.a_3 {
    var scannerView: a_2? = null
    companion object {
        fun qrKey(): String = "qrKey"
    }
    /**
     * Returns the scanned value to the caller under qrKey() and closes the scanner after the first
     * result.
     */
    override fun a(rawResult: k_2) {

        AppLogger.logValues("QR result 0 ", rawResult.a)
        AppLogger.logMessage("QR result 1 ", rawResult.d.toString())
        val returnIntent = Intent()
        returnIntent.putExtra(qrKey(), rawResult.a)
        setResult(RESULT_OK, returnIntent)
        this.finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        scannerView = a_2(this)
        setContentView(scannerView)
    }
    /**
     * Calls b() whenever the activity leaves the foreground; onResume restores the handler and
     * calls a().
     */
    override fun onPause() {
        super.onPause()
        scannerView?.b()
    }

    override fun onResume() {
        super.onResume()
        scannerView?.setResultHandler(this)
        scannerView?.a()
    }

}
