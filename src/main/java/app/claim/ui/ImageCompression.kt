package app.claim.ui

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import java.io.ByteArrayOutputStream
import java.io.File

/**
 * Shrinks a photo or scan for a claim: it is scaled down to fit the given width and height, then
 * re-encoded as JPEG with falling quality until it fits the size limit. The result replaces the
 * file in place.
 */
object ImageCompression {

    /** What happened to one file: status 0 is success, anything else a failure. */
    class CompressOutcome {
        var sourcePath: String? = null
        var resultPath: String? = null
        var status: Int = 0
    }

    /**
     * Compresses the image at [path] to at most [maxWidth] x [maxHeight] pixels and [maxSizeKb]
     * kilobytes (as far as quality 10 allows). Returns the path of the result, which is [path]
     * itself, or null when the file is not an image that can be decoded.
     */
    @JvmStatic
    fun compress(path: String, maxWidth: Int, maxHeight: Int, maxSizeKb: Int): String? {
        val file = File(path)
        if (!file.exists()) return null

        val bounds = BitmapFactory.Options()
        bounds.inJustDecodeBounds = true
        BitmapFactory.decodeFile(path, bounds)
        // The bounds pass reads only the size, so a file that is not an image leaves a
        // non-positive width or height.
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) return null

        var sampleSize = 1
        // Powers of two, because the decoder works with them. For example, 4000x3000 into
        // 1280x1280 gives 4, which decodes as 1000x750.
        while (bounds.outWidth / sampleSize > maxWidth || bounds.outHeight / sampleSize > maxHeight) {
            sampleSize *= 2
        }

        val options = BitmapFactory.Options()
        options.inSampleSize = sampleSize
        val bitmap: Bitmap = BitmapFactory.decodeFile(path, options) ?: return null

        val maxBytes = maxSizeKb * 1024
        var quality = 90
        var bytes: ByteArray
        // At least one encode always runs. Quality steps 90, 80 … 10, and the last bytes are kept
        // even if they are still over maxBytes.
        do {
            val out = ByteArrayOutputStream()
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out)
            bytes = out.toByteArray()
            quality -= 10
        } while (bytes.size > maxBytes && quality >= 10)
        // Only the encoded bytes are needed from here on, so the pixels are freed first.
        bitmap.recycle()

        // Overwrites the source file. A write failure throws to the caller.
        file.writeBytes(bytes)
        return path
    }
}
