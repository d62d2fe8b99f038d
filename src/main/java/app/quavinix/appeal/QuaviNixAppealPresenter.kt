package app.quavinix.appeal

import android.graphics.Bitmap
import android.graphics.Color
import android.util.Xml
import app.claim.core.state.AppUtils
import app.claim.ui2.Presenter
import app.claim.ui2.ViewContract
import app.logging.AppLogger
import com.google.gson.Gson
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.qrcode.QRCodeWriter
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import org.xmlpull.v1.XmlPullParser
import ua.gov.lanrodex.App
import ua.gov.lanrodex.models.quavinix.QuaviNix
import java.io.StringReader

/**
 * Holds the pension card (GET EdXml) for the pension card and social insurance card screens, and
 * draws the QR codes they show. loadCard asks the server every time; QuaviNixObserver stores the
 * parsed card in [card] and then calls release() on the view.
 */
class QuaviNixAppealPresenter : Presenter<ViewContract>() {

    /** The last card parsed from the server's Data; null when there is none. */
    var card: QuaviNix? = null

    /**
     * Each attach starts with no card until loadCard's response arrives.
     */
    override fun attach() {
        card = null
    }

    /**
     * Requests the card. The loader is shown first; the observer hides it again.
     */
    fun loadCard() {
        // Shown before subscribing so the observer's hide always comes after it.
        view?.showProgress()
        // Fetched on the io scheduler. The observer runs on the main thread because it touches the
        // view.
        App.dagger.createStorage().getQuaviNix()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(QuaviNixObserver(this))
    }

    /**
     * Reads the card out of the response's Data text. The document is XML (EdXml); a JSON object is
     * read with Gson. Null or blank data, or data that cannot be read, gives null.
     */
    fun parseData(data: String?): QuaviNix? {
        // Blank data means no card rather than a parse error, and is not logged.
        if (data.isNullOrBlank()) return null
        return try {
            val text = data.trim()
            // A leading "{" selects JSON. Anything else goes to the XML parser, and a failure
            // there ends in the catch.
            if (text.startsWith("{")) Gson().fromJson(text, QuaviNix::class.java) else parseXml(text)
        } catch (e: Exception) {
            AppLogger.logValues(this, "Can't parse pension card data $e")
            AppUtils.logException(e)
            null
        }
    }

    /**
     * Every element whose name is a card field fills that field with its text; each content
     * element adds one entry to content. Other elements are skipped.
     */
    private fun parseXml(text: String): QuaviNix? {
        val parser = Xml.newPullParser()
        // With namespaces off, names are matched as written, so a prefixed element such as x:ftn
        // does not match FIELDS.
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false)
        parser.setInput(StringReader(text))
        val result = QuaviNix()
        val content = ArrayList<String>()
        var found = false
        // Holds the innermost open element and is cleared at every end tag. In
        // <a><ftn>1</ftn>x</a> the "x" is ignored.
        var tag: String? = null
        var event = parser.eventType
        while (event != XmlPullParser.END_DOCUMENT) {
            when (event) {
                XmlPullParser.START_TAG -> tag = parser.name
                XmlPullParser.END_TAG -> tag = null
                XmlPullParser.TEXT -> {
                    // Whitespace between elements trims to empty and is skipped.
                    val value = parser.text?.trim()
                    // A field that appears again overwrites the earlier value. The exception is
                    // content, which collects every occurrence.
                    if (tag != null && tag in FIELDS && !value.isNullOrEmpty()) {
                        // Set only by a non-empty known field, so a document with none of them
                        // gives null rather than an empty card.
                        found = true
                        when (tag) {
                            "date_birth" -> result.date_birth = value
                            "ftn" -> result.ftn = value
                            "st" -> result.st = value
                            "ln" -> result.ln = value
                            "pens_vid" -> result.pens_vid = value
                            "content" -> content.add(value)
                            "pp_type" -> result.pp_type = value
                            "id_pp" -> result.id_pp = value
                            "pp_num" -> result.pp_num = value
                            "date_start" -> result.date_start = value
                            "or_num" -> result.or_num = value
                            "date_stop" -> result.date_stop = value
                            "nm" -> result.nm = value
                            "foto_data" -> result.foto_data = value
                        }
                    }
                }
            }
            event = parser.next()
        }
        // content is left untouched when no content element had text.
        if (content.isNotEmpty()) result.content = content.toTypedArray()
        return if (found) result else null
    }

    private companion object {
        /**
         * Must list every name handled in the when above. A name missing here is never read.
         */
        val FIELDS = setOf(
            "date_birth", "ftn", "st", "ln", "pens_vid", "content", "pp_type", "id_pp", "pp_num",
            "date_start", "or_num", "date_stop", "nm", "foto_data"
        )
    }

    /**
     * Draws [text] as a black on white QR code of width by height pixels; null when the text
     * cannot be encoded.
     */
    fun generateQrCode(text: String, width: Int, height: Int): Bitmap? {
        return try {
            val hints = HashMap<EncodeHintType, Any>()
            // UTF-8 so non-Latin text encodes. MARGIN 1 gives a one-module quiet zone instead of
            // ZXing's default of four.
            hints[EncodeHintType.CHARACTER_SET] = "UTF-8"
            hints[EncodeHintType.MARGIN] = 1
            // The matrix can be larger than width x height when the code needs more modules, so
            // its own size is used below.
            val matrix = QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, width, height, hints)
            val pixels = IntArray(matrix.width * matrix.height)
            for (y in 0 until matrix.height) {
                // Row-major: pixel (x, y) is at y * width + x. With width 200, (3, 2) is at index
                // 403.
                val offset = y * matrix.width
                for (x in 0 until matrix.width) {
                    pixels[offset + x] = if (matrix.get(x, y)) Color.BLACK else Color.WHITE
                }
            }
            val bitmap = Bitmap.createBitmap(matrix.width, matrix.height, Bitmap.Config.ARGB_8888)
            bitmap.setPixels(pixels, 0, matrix.width, 0, 0, matrix.width, matrix.height)
            bitmap
        } catch (e: Exception) {
            AppLogger.logValues(this, "Can't generate QR code $e")
            null
        }
    }
}
