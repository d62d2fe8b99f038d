/*
 * Gathers stateless helpers, all reached through the companion object, for formatting server date
 * strings, filling detail screens with title and value rows, saving and opening downloaded files,
 * reading error bodies of Retrofit responses and telling the user about failures. Display helpers
 * either hide a view, its title and an optional divider together, or inflate a row layout and
 * append it to a parent ViewGroup. Response errors flow from parseErrorMessage, which reads the
 * error body as JSON or as loose key:value text, through showResponseError to
 * ViewContract.showMessage. Thrown errors go to Crashlytics through logException and to the user
 * through handleError. Messages passed to showMessage are posted to the UI thread as a
 * SnackbarMessageTask, and long row texts are cut to a link that opens a dialog with the full
 * text.
 */
package app.claim.core.state

import android.Manifest
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.ClipData
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.Point
import android.graphics.Typeface
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.text.Html
import android.util.DisplayMetrics
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.CheckBox
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatSpinner
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import app.appeal.detail.FileListAdapter
import app.claim.state.DownloadListener
import app.logging.AppLogger.logValues
import app.claim.ui2.BaseActivity
import app.claim.ui2.ViewContract

import com.google.android.material.snackbar.Snackbar
import com.google.firebase.crashlytics.FirebaseCrashlytics

import common.ui.extensions.hideKeyboard

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.net.SocketTimeoutException
import java.nio.charset.Charset
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

import okhttp3.ResponseBody

import retrofit2.Response

import org.json.JSONException
import org.json.JSONObject

import ua.gov.lanrodex.App
import ua.gov.lanrodex.R
import ua.gov.lanrodex.models.appeals.PfuFile

class AppUtils {

    companion object Helper {
        /** The companion itself, for callers that reach the helpers as AppUtils.helper. */
        val helper: Helper get() = this

        @JvmStatic fun getAppUtilsHelper(): Helper = this

        /** String joining helpers of the signing-library loader (EuSignLibraryLoader). */
        @JvmStatic fun concat(first: String?, second: String?): String = first + second
        /**
         * As with concat, a null argument is appended as the text "null", so concatBuilder("a",
         * null) holds "anull".
         */
        @JvmStatic fun concatBuilder(first: String?, second: String?): StringBuilder = StringBuilder().append(first).append(second)
        @JvmStatic fun newBuilder(start: String?): StringBuilder = StringBuilder().append(start)

        /** A Bundle holding one string (AcskRepository's analytics events). */
        fun bundleOf(key: String, value: String?): Bundle = Bundle().apply { putString(key, value) }


        /**
         * Function that compresses the image in given file to desired quality.
         * Returns file with compressed image.
         */
        fun compressImage(selectedFile: File): File {

            // The file is read through the content resolver by a file URI twice: once for its
            // bounds only, then once for its pixels.
            val uri = Uri.fromFile(selectedFile)
            var scale = 1
            // The target is an 80 by 80 box, but the scale chosen below is a sample size, so the
            // result only roughly approaches this size.
            val targetWidth = 80
            val targetHeight = 80

            //check image size
            val decodeBounds = BitmapFactory.Options()
            // With inJustDecodeBounds set, decodeStream only fills outWidth and outHeight and
            // returns no bitmap, so this pass holds no pixel memory.
            decodeBounds.inJustDecodeBounds = true
            var input: InputStream? = App.getContext().contentResolver.openInputStream(uri)
            BitmapFactory.decodeStream(input, null, decodeBounds)
            input?.close()

            val height = decodeBounds.outHeight
            val width = decodeBounds.outWidth

            // Images already within 80 by 80 keep scale 1 and are only re-encoded.
            if (height > targetHeight || width > targetWidth) {

                // These are the side ratios to the target, rounded to nearest rather than halved.
                // A 1000x800 image gives round(800/80)=10 and round(1000/80)=13, and the smaller
                // value, 10, is taken.
                val halfHeight = Math.round(height.toFloat() / targetHeight.toFloat())
                val halfWidth = Math.round(width.toFloat() / targetWidth.toFloat())
                scale = if (halfHeight < halfWidth) halfHeight else halfWidth

                val totalPixels = (width * height).toFloat()
                val totalReqPixelsCap = (2 * targetWidth * targetHeight).toFloat()

                // Scale then grows until the sampled pixel count is at most twice the target area,
                // 12800. For 1000x800, 800000/100=8000 already fits, so scale stays 10. A 4000x80
                // image starts at 1 and climbs to 5, where 320000/25 equals 12800.
                while (totalPixels / (scale * scale) > totalReqPixelsCap) scale++
            }

            //create bitmap with new sizes
            decodeBounds.inSampleSize = scale
            // The second pass decodes real pixels at the chosen sample size. The stream is
            // reopened because the first one was read and closed.
            decodeBounds.inJustDecodeBounds = false
            input = App.getContext().contentResolver.openInputStream(uri)
            val exactBitmap: Bitmap? = BitmapFactory.decodeStream(input, null, decodeBounds)
            val byteArrayOutputStream = ByteArrayOutputStream()
            // Output is always JPEG at quality 80. A null bitmap writes nothing into the buffer,
            // so the new file is empty.
            exactBitmap?.compress(Bitmap.CompressFormat.JPEG, 80, byteArrayOutputStream)

            val byteArray = byteArrayOutputStream.toByteArray()
            val ext = selectedFile.extension
            // photo.jpg gives photo here, so the copy becomes photo2.jpg in the same folder as the
            // source.
            val fileNameWithoutExt = selectedFile.name.replace(".$ext", "")

            //create temp file with new image
            val tempFile = File(selectedFile.parentFile, "${fileNameWithoutExt}2.$ext")

            // An existing file of that name is overwritten, and the source file is left untouched.
            val output = FileOutputStream(tempFile)
            output.write(byteArray)
            output.flush()
            output.close()

            return tempFile
        }

        /**
         * returns string in format 31/04/1991 or 31/04/1991 10:20
         */
        fun formatDateTime(dateStr: String?): String {
            // Fixed positions assume a yyyy-MM-ddTHH:mm layout; only the length is checked, never
            // the characters themselves.
            var retStr = ""
            if (dateStr != null) {
                if (dateStr.length >= 10) {
                    // More than 17 characters means a time part is present. 2021-03-05T10:20:00
                    // gives 05/03/2021 10:20, while 2021-03-05T00:00:00 gives just 05/03/2021,
                    // because midnight is shown as no time.
                    if (dateStr.length > 17) {
                        val hours = dateStr.substring(11, 13)
                        val minutes = dateStr.substring(14, 16)
                        val day = dateStr.substring(8, 10)
                        val month = dateStr.substring(5, 7)
                        val year = dateStr.substring(0, 4)

                        retStr = if (hours == "00" && minutes == "00") {
                            "$day/$month/$year"
                        } else {
                            "$day/$month/$year $hours:$minutes"
                        }

                    } else {

                        // Lengths 11 to 17 give the date only. A bare 10-character date such as
                        // 2021-03-05 fails this test and yields an empty string, as do null and
                        // any shorter input.
                        if (dateStr.length > 10) {

                            val day = dateStr.substring(8, 10)
                            val month = dateStr.substring(5, 7)
                            val year = dateStr.substring(0, 4)

                            retStr = "$day/$month/$year"
                        }
                    }
                }
            }
            return retStr
        }

        /**
         * Takes the date part only, for strings longer than 10 characters. 2021-03-05T10:20 gives
         * 05/03/2021; anything shorter, or null, gives an empty string.
         */
        fun formatDate(dateStr: String?): String {
            var retStr = ""
            if (dateStr != null) {

                if (dateStr.length > 10) {

                    val day = dateStr.substring(8, 10)
                    val month = dateStr.substring(5, 7)
                    val year = dateStr.substring(0, 4)

                    retStr = "$day/$month/$year"
                }
            }

            return retStr
        }

        /**
         * Takes HH:mm from positions 11 to 15 when the string is longer than 17 characters, so
         * 2021-03-05T10:20:00 gives 10:20. Unlike formatDateTime, 00:00 is returned as it is.
         */
        fun formatTime(timeStr: String?): String {
            var retStr = ""

            if (timeStr != null && timeStr.length > 17) {
                val hours = timeStr.substring(11, 13)
                val minutes = timeStr.substring(14, 16)
                retStr = "$hours:$minutes"
            }

            return retStr
        }

        /**
         * Maps the codes F and J to localized type names; any other code, null included, gives an
         * empty string.
         */
        fun userTypeName(type: String?): String {
            val typeFinal = type ?: ""
            var userType = ""
            when (typeFinal) {
                "F" -> userType = App.getContext().getString(R.string.user_type_phys)
                "J" -> userType = App.getContext().getString(R.string.user_type_jur)
            }
            return userType
        }

        /**
         * Parses a zoneless yyyy-MM-ddTHH:mm:ss string in the default time zone. parse reads from
         * the start and ignores trailing text, so fractional seconds or a zone suffix after the
         * seconds still parse. Null or unparseable input is logged and returns null.
         */
        fun parseIsoDate(inputDate: String?): Calendar? {

            try {
                val sdf = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH)
                val retCal = Calendar.getInstance()
                val retDate = sdf.parse(inputDate)
                retCal.time = retDate
                return retCal
            } catch (e: Exception) {
                logValues("$inputDate. Exception $e")
                return null
            }
        }

        /**
         * Reads flat key:value text, such as a simple JSON object, without a JSON parser.
         * parseErrorMessage falls back to it when valid JSON has no top-level Message.
         */
        fun parseKeyValuePairs(errorText: String): HashMap<String, String> {
            val retMap = HashMap<String, String>()

            // Strips outer whitespace, braces, literal backslash-n sequences and double quotes, so
            // {"Message":"Bad","Code":"5"} becomes Message:Bad,Code:5.
            val str = errorText.trim { it <= ' ' }.replace("{", "").replace("}", "")
                    .replace("\\n", "").replace("\"", "")

            // Splitting is purely textual: a comma inside a value starts a new pair, and trailing
            // empty pieces are dropped.
            val list = str.split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()

            for (item in list) {
                // Only the first two colon pieces are used, so Time:10:20 stores Time=10. An item
                // without a colon becomes a key with an empty value, and a repeated key keeps its
                // last value.
                val valueKey = item.split(":".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                if (valueKey.size > 1) {
                    retMap[valueKey[0]] = valueKey[1]
                } else {
                    retMap[valueKey[0]] = ""
                }
            }

            return retMap
        }

        /** Text shown for a missing value (RzoAddress, AddressAdapter): the value itself, or "". */
        fun defaultString(value: String?): String = value ?: ""

        /**
         * The view, title and divider are shown or hidden together, but only title receives the
         * text. Null and empty values hide all three, and any of the views may be null.
         */
        fun setTextOrHide(value: String?, view: View?, title: TextView?, divider: View? = null) {

            if (value?.isNotEmpty() == true) {

                view?.visibility = View.VISIBLE
                title?.visibility = View.VISIBLE
                divider?.visibility = View.VISIBLE

                title?.text = value
            } else {

                view?.visibility = View.GONE
                title?.visibility = View.GONE
                divider?.visibility = View.GONE
            }
        }

        fun hasCameraPermission(): Boolean {
            return ContextCompat.checkSelfPermission(App.getContext(),
                    Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
        }

        /**
         * Returns true only when the whole body was copied into file, overwriting it, and false on
         * any failure.
         */
        fun saveResponseToFile(response: ResponseBody?, file: File, listener: ViewContract?): Boolean {
            var inputStream: InputStream? = null
            var outputStream: FileOutputStream? = null

            try {
                // Copies in 4096-byte chunks until read returns -1, writing only the bytes
                // actually read each time.
                val fileReader = ByteArray(4096)
                inputStream = response?.byteStream()
                // contentLength is -1 when the length is unknown. It is only logged and never used
                // to end the loop.
                val fileSize = response?.contentLength() ?: -1

                logValues("writeResponseBodyToDisk. File size:$fileSize.")

                outputStream = FileOutputStream(file)

                while (true) {
                    // A null response makes this !! throw, and the general catch below turns that
                    // into false.
                    val read = inputStream!!.read(fileReader)
                    if (read == -1) {
                        break
                    }

                    outputStream.write(fileReader, 0, read)
                }

                outputStream.flush()

                return true
            } catch (e: IOException) {
                try {
                    // Only an IOException whose message mentions a denied permission shows the
                    // storage explanation, as an indefinite message. Any failure inside this
                    // handling is recorded rather than thrown.
                    if (e.message != null && e.message?.contains("Permission denied") == true) {
                        if (listener != null) {
                            val explainStr = App.getContext().getString(R.string.explain_storage_permission_file)

                            listener.showMessage(explainStr, true)
                        }
                    }

                    logValues("Can't save file ${file.name}. Exception $e")
                } catch (e2: Exception) {
                    logException(e2)
                }

                return false
            } catch (e: Exception) {
                logValues("Can't save file ${file.name}. Exception $e")

                return false
            } finally {
                // Both streams are closed on every path. A partially written file stays on disk
                // after a failure.
                if (inputStream != null) {
                    inputStream.close()
                }

                if (outputStream != null) {
                    outputStream.close()
                }
            }
        }

        /**
         * parse error message from response
         */
        fun parseErrorMessage(response: Response<*>?): String {
            try {
                val inputStr: String
                val errorStr: String

                // bytes() reads the whole error body. An absent body leaves inputStr empty, which
                // JSONObject rejects, so control moves to the JSONException branch.
                val bytes = response?.errorBody()?.bytes()
                inputStr = if (bytes != null) {
                    String(bytes, Charset.forName("UTF-8"))
                } else {
                    ""
                }

                val json = JSONObject(inputStr)

                // A top-level Message key wins. Otherwise the raw text is read again with
                // parseKeyValuePairs and its Message entry is used.
                errorStr = if (json.has("Message")) {
                    json["Message"].toString()
                } else {

                    val map = parseKeyValuePairs(inputStr)
                    map["Message"].toString()
                }

                logValues(inputStr)

                // Every parsed message is sent to analytics as an error_string event before it is
                // returned.
                val b = Bundle()
                b.putString("error_string", errorStr)
                App.requireAnalytics().logEvent("error_string", b)

                return errorStr

            } catch (e: JSONException) {

                // On malformed JSON, the body is logged and the exception is recorded in
                // Crashlytics. This branch, like the IOException and general catches, ends in the
                // empty string below.
                try {
                    val inputStr: String

                    val bytes = response?.errorBody()?.bytes()
                    inputStr = if (bytes != null) {
                        String(bytes, Charset.forName("UTF-8"))
                    } else {
                        ""
                    }

                    logValues("JSON object exception $inputStr")
                    logException(e)

                    FirebaseCrashlytics.getInstance().log("JSON Exception $inputStr")

                } catch (e: IOException) {
                    logValues("Parse Error string INNER IO Exception")

                }

            } catch (e: IOException) {
                logValues("Parse Error string IO Exception")

            } catch (e: Exception) {
                logException(e)
                logValues("Parse Error string Exception")
            }

            // An empty result tells showResponseError to show nothing.
            return ""

        }

        /**
         * Zero is treated like a missing value and hides the view, title and divider.
         */
        fun setIntOrHide(value: Int?, view: View?, title: TextView?, divider: View? = null) {

            if (value == null || value == 0) {
                view?.visibility = View.GONE
                title?.visibility = View.GONE
                divider?.visibility = View.GONE
            } else {
                view?.visibility = View.VISIBLE
                title?.visibility = View.VISIBLE
                divider?.visibility = View.VISIBLE

                title?.text = value.toString()
            }
        }

        fun setDateOrHide(value: String?, view: View?, title: TextView?, divider: View? = null) {

            // formatDateTime returns either an empty string or at least 10 characters, so the
            // length test hides the views exactly when no date could be formatted.
            val tv = formatDateTime(value)

            if (tv.length < 4) {
                view?.visibility = View.GONE
                title?.visibility = View.GONE
                divider?.visibility = View.GONE
            } else {
                title?.text = tv

                view?.visibility = View.VISIBLE
                title?.visibility = View.VISIBLE
                divider?.visibility = View.VISIBLE
            }
        }

        fun dpToPx(dp: Float): Int {
            val displayMetrics = App.getContext().resources.displayMetrics

            // Scales by densityDpi over 160 and truncates. 4dp at 480 dpi is 4 * 3 = 12 px, and
            // 1.5dp at 240 dpi is 2.25, giving 2.
            return (dp * (displayMetrics.densityDpi.toFloat() / DisplayMetrics.DENSITY_DEFAULT)).toInt()
        }

        @Suppress("DEPRECATION")
        fun getClipboardDigits(): String {
            // Uses the older text ClipboardManager. A missing clipboard or clip becomes the text
            // "null" here, which the digit filter reduces to an empty string; a-1 b2 yields 12.
            val clipboard = App.getContext().getSystemService(Context.CLIPBOARD_SERVICE) as android.text.ClipboardManager?

            //clear all other symbols, but digits
            return clipboard?.text.toString().trim().replace("[^0-9]".toRegex(), "")
        }

        /**
         * A null text copies nothing and shows no message. Otherwise the clip is labelled Copied
         * Text and the listener is told.
         */
        fun copyToClipboard(copyText: String?, listener: ViewContract?) {
            if (copyText != null) {
                val clipboard = App.getContext().getSystemService(Context.CLIPBOARD_SERVICE) as android.content.ClipboardManager

                val clip = ClipData.newPlainText("Copied Text", copyText)

                clipboard.setPrimaryClip(clip)

                listener?.showMessage(App.getContext().getString(R.string.text_copied))
            }

        }

        /**
         * Builds Downloads/pfu under the external storage root, creating each level with mkdir if
         * it is absent; the file itself is not created. An empty name becomes the current time in
         * milliseconds.
         */
        fun getDownloadFile(fileName: String): File {
            var name = fileName

            if (name.isEmpty()) name = System.currentTimeMillis().toString()

            val root = Environment.getExternalStorageDirectory()
            var dir = File(root, Environment.DIRECTORY_DOWNLOADS)

            if (!dir.exists()) {
                dir.mkdir()
            }

            dir = File(dir, "pfu")

            if (!dir.exists()) {
                dir.mkdir()
            }

            return File(dir, name)
        }

        /**
         * The open_file event is logged even when activity is null, and in that case nothing else
         * happens.
         */
        fun openFile(file: File, activity: Activity?, listener: ViewContract?) {

            App.requireAnalytics().logEvent("open_file", null)
            if (activity != null) {
                try {
                    // The file is exposed as a content URI through the app's FileProvider
                    // authority, so it must lie under one of that provider's configured paths. The
                    // read-grant flag lets the chosen viewer open it.
                    val contentUri = FileProvider.getUriForFile(App.getContext(), "ua.gov.lanrodex.fileprovider", file)
                    // The provider derives the MIME type from the file extension. When no viewer
                    // handles it, the event below records that extension.
                    val mime = App.getContext().contentResolver.getType(contentUri)

                    val intent = Intent().apply {
                        action = Intent.ACTION_VIEW
                        setDataAndType(contentUri, mime)
                        addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    }

                    ContextCompat.startActivity(activity, intent, null)

                } catch (e: ActivityNotFoundException) {
                    val b = Bundle()
                    b.putString("open_file_activity_not_found", file.extension)
                    App.requireAnalytics().logEvent("open_file_activity_not_found", b)

                    listener?.showMessage(App.getContext().getString(R.string.cant_open_file))

                    logValues("open file activity not found ${file.absolutePath} ", e.localizedMessage)
                }
            }
        }

        /**
         * Both read and write permission must be granted. activity must not be null, because the
         * !! throws on null.
         */
        fun hasStoragePermissions(activity: Activity?): Boolean {
            val read = ContextCompat.checkSelfPermission(activity!!, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
            val write = ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED

            return read && write
        }

        /**
         * Raises an event to the user interface when a socket-timeout exception has been thrown.
         *
         * @param exception The thrown exception.
         */
        fun handleSocketTimeout(exception: Throwable?, listener: ViewContract?) {
            // Any other throwable, null included, is ignored here; handleError covers the other
            // cases.
            if (exception is SocketTimeoutException) {
                listener?.showMessage(App.getContext().getString(R.string.socket_time_out_exception))
            }
        }

        /**
         * Shows the full text in a cancelable dialog whose OK button dismisses it. context must be
         * an Activity, because it is cast to one to read the display width.
         */
        fun showLongTextDialog(context: Context?, text: String?) {

            if (context != null) {
                App.requireAnalytics().logEvent("appeal_detailed_long_text_dialog_shown", null)
                val builder = AlertDialog.Builder(context, R.style.AlertDialogStyle)
                builder.setMessage(text)
                builder.setCancelable(true)

                builder.setPositiveButton(App.getContext().getString(R.string.ok), DismissListener)

                val alertDialog = builder.create()
                alertDialog.show()

                val display = (context as Activity).windowManager?.defaultDisplay
                val size = Point()
                display?.getSize(size)
                val width = size.x
                val window = alertDialog.window

                // After show(), the window is set to 90% of the screen width, for example 972 px
                // on a 1080 px display, with height left to the content.
                val mWidth = (width * 0.9).toInt()

                window?.setLayout(mWidth, WindowManager.LayoutParams.WRAP_CONTENT)
            }
        }

        /**
         * adds row with title and value
         */
        fun addTextRow(context: Context?, parent: View, titleID: Int, value: String?, make_bold: Boolean = false) {
            // Null and empty values add no row at all.
            if (value?.isNotEmpty() == true) {

                val inflater = LayoutInflater.from(context)
                val rootViewGroup = parent as ViewGroup

                // The row is inflated with the parent for layout params but not attached, then
                // added at the end once it is filled in.
                val returnView = inflater.inflate(R.layout.appeal_part_tv_tv, rootViewGroup, /*attachToRoot*/false)

                val tvTitle = returnView.findViewById<TextView>(R.id.tv_title)
                val tvValue = returnView.findViewById<TextView>(R.id.tv_value)

                // Text over 100 characters is cut to its first 99 plus a link that opens the whole
                // text. This length test also keeps the substring in setExpandableText within
                // bounds.
                if (value.length > 100) {
                    setExpandableText(context, tvValue, value)
                } else {
                    tvValue.text = value
                }

                if (make_bold) tvValue.typeface = Typeface.DEFAULT_BOLD

                // A bad title resource id is recorded together with the id and value, and the row
                // is still added with only its value.
                try {
                    val title = context?.resources?.getString(titleID)
                    tvTitle.text = title
                    tvTitle.setPadding(0, 0, dpToPx(4f), 0)
                } catch (e: Exception) {
                    logException(Exception("Title $titleID. Value $value"))
                }

                rootViewGroup.addView(returnView)
            }
        }

        /**
         * Null adds nothing, while zero is shown as 0, unlike setIntOrHide.
         */
        fun addIntRow(context: Context?, parent: View, titleID: Int, value: Int?) {

            if (value != null)
                addTextRow(context, parent, titleID, value.toString())

        }

        /**
         * A null check adds no row, and a missing context gives an empty title.
         */
        fun addCheckRow(context: Context?, parent: View, titleID: Int, check: Boolean?) {
            val title = context?.resources?.getString(titleID) ?: ""
            if (check != null) {
                val inflater = LayoutInflater.from(context)
                val rootViewGroup = parent as ViewGroup

                val returnView = inflater.inflate(R.layout.appeal_part_tv_cb, rootViewGroup, /*attachToRoot*/false)

                val tvTitle = returnView.findViewById<TextView>(R.id.tv_title)
                val cbValue = returnView.findViewById<CheckBox>(R.id.cb_value)

                tvTitle.text = title
                cbValue.isChecked = check

                rootViewGroup.addView(returnView)
            }
        }

        /**
         * Null adds nothing, but an empty list still adds the row with an empty vertical list. The
         * adapter receives the files, fileClickListener and subSys.
         */
        fun addFilesRow(context: Context?, parent: View, subSys: String, files: List<PfuFile>?, fileClickListener: DownloadListener) {
            if (files != null) {

                val inflater = LayoutInflater.from(context)
                val rootViewGroup = parent as ViewGroup

                val returnView = inflater.inflate(R.layout.appeal_part_tv_rv, rootViewGroup, /*attachToRoot*/false)
                val rvFiles = returnView.findViewById<RecyclerView>(R.id.recycler_view)

                rvFiles.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)

                val filesAdapter = FileListAdapter(files, fileClickListener, subSys)
                rvFiles.adapter = filesAdapter

                rootViewGroup.addView(returnView)
            }
        }

        /**
         * The message is logged and sent to analytics before the activity check, so it is recorded
         * even when nothing can be shown.
         */
        fun showMessage(activity: BaseActivity?, message: String, infinity: Boolean = false) {

            logValues("Message to user. Infinity $infinity. Message:$message")
            val b = Bundle()
            b.putString("show_message", message)
            App.requireAnalytics().logEvent("show_message", b)

            if (activity != null) {
                // runOnUiThread lets callers on background threads use this, since the snackbar is
                // built inside the task.
                activity.runOnUiThread(SnackbarMessageTask(activity, infinity, message))
            }
        }

        /**
         * Only true gives yes; false and null both give no.
         */
        fun yesNo(value: Boolean?): String {
            return if (value == true) {
                App.getContext().getString(R.string.yes)
            } else {
                App.getContext().getString(R.string.no)
            }
        }

        /**
         * The drop-down is set to 88% of the screen width, for example 950 px on a 1080 px screen.
         * The adapter is only attached when activity is present.
         */
        fun setupSpinner(activity: FragmentActivity?, spinner: AppCompatSpinner?, valueList: List<String?>) {
            val display = activity?.windowManager?.defaultDisplay
            val size = Point()
            display?.getSize(size)
            // set the drop down width of the spinner
            val width = size.x
            val mWidth = (width * 0.88).toInt()
            spinner?.dropDownWidth = mWidth

            if (activity != null) {
                val stringSpinnerAdapter = HeaderSpinnerAdapter(activity,
                        R.layout.simple_spinner_item,
                        valueList)

                // The same item layout is used for the closed spinner and its drop-down rows.
                stringSpinnerAdapter.setDropDownViewResource(R.layout.simple_spinner_item)
                spinner?.adapter = stringSpinnerAdapter
            }
        }

        /**
         * message must have at least 99 characters, or substring throws. The cut text plus the
         * show_detailed_text string is parsed as HTML, so that resource may carry markup. Tapping
         * the view opens the full message in showLongTextDialog.
         */
        fun setExpandableText(context: Context?, view: TextView?, message: String) {
            view?.setOnClickListener(ShowDetailListener(context, message))

            val tmpStr = message.substring(0, 99) + "..." + App.getContext().getString(R.string.show_detailed_text)

            // FROM_HTML_MODE_LEGACY on API 24 and up matches the single-argument call used on
            // older versions.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                view?.text = Html.fromHtml(tmpStr, Html.FROM_HTML_MODE_LEGACY)
            } else {
                @Suppress("DEPRECATION")
                view?.text = Html.fromHtml(tmpStr)
            }
        }

        /**
         * The error text is also logged. An empty result from any parse failure shows nothing.
         */
        fun showResponseError(listener: ViewContract?, response: Response<*>?) {
            val errorMsg = parseErrorMessage(response)
            logValues(this, errorMsg)

            if (errorMsg.isNotEmpty()) {
                listener?.showMessage(errorMsg)
            }
        }

        /**
         * Null is ignored; otherwise the throwable is recorded as a non-fatal Crashlytics report.
         */
        fun logException(ex: Throwable?) {
            if (ex != null) {
                FirebaseCrashlytics.getInstance().recordException(ex)
            }
        }

        // The helpers above under the other names their callers use.
        fun fillSpinner(activity: FragmentActivity?, spinner: AppCompatSpinner?, valueList: List<String?>) =
            setupSpinner(activity, spinner, valueList)

        /**
         * reportException, recordException, report, reportError and logError(ex) all forward to
         * logException unchanged.
         */
        fun reportException(ex: Throwable?) = logException(ex)

        fun recordException(ex: Throwable?) = logException(ex)

        fun report(ex: Throwable?) = logException(ex)

        fun reportError(ex: Throwable?) = logException(ex)

        fun logError(ex: Throwable?) = logException(ex)

        /** Records the failure and shows it on the listener (time-out or general message). */
        fun logError(ex: Throwable?, listener: ViewContract?) {
            // Records first, then tells the user, so a time-out is both reported and shown with
            // its own message.
            logException(ex)
            handleError(ex, listener)
        }

        /**
         * getErrorMessage and errorMessage return parseErrorMessage's result, which is empty on
         * failure.
         */
        fun getErrorMessage(response: Response<*>?): String = parseErrorMessage(response)

        fun errorMessage(response: Response<*>?): String = parseErrorMessage(response)

        fun parseErrorMap(errorText: String): HashMap<String, String> = parseKeyValuePairs(errorText)

        fun hasStoragePermission(activity: Activity?): Boolean = hasStoragePermissions(activity)

        /**
         * showError and handleResponseError with a response both forward to showResponseError. The
         * showError overload below takes a throwable instead.
         */
        fun showError(listener: ViewContract?, response: Response<*>?) = showResponseError(listener, response)

        fun handleResponseError(listener: ViewContract?, response: Response<*>?) = showResponseError(listener, response)

        /** A time-out gets its own message, any other failure the general one. */
        fun handleError(exception: Throwable?, listener: ViewContract?) {
            // Null shows nothing. The general message in the branch below is read through
            // App.getAppContext() rather than App.getContext().
            if (exception is SocketTimeoutException) {
                handleSocketTimeout(exception, listener)
            } else if (exception != null) {
                listener?.showMessage(App.getAppContext().getString(R.string.error_message))
            }
        }

        /**
         * showError and showException with a throwable both forward to handleError.
         */
        fun showError(exception: Throwable?, listener: ViewContract?) = handleError(exception, listener)

        fun showException(exception: Throwable?, listener: ViewContract?) = handleError(exception, listener)

        /**
         * Listeners
         */

        class ShowDetailListener(private val context: Context?, private val message: String) : View.OnClickListener {
            // Holds the full message so a truncated row can reopen it. context is passed on to
            // showLongTextDialog, which needs an Activity.
            override fun onClick(v: View) {
                showLongTextDialog(context, message)
            }
        }

        /**
         * A single shared instance with no state, used as the OK button of showLongTextDialog.
         */
        object DismissListener : DialogInterface.OnClickListener {
            override fun onClick(dialog: DialogInterface, which: Int) {
                dialog.dismiss()
            }
        }

        /**
         * show snack bar for user.
         * Uses root view of [activity] to show snack bar, falls back to a toast without it.
         * If [infinity] is true, message stays until user closes it.
         * If [infinity] is false, message stays for limited period of time.
         */
        class SnackbarMessageTask(private val activity: BaseActivity, private val infinity: Boolean, private val message: String) : Runnable {

            /**
             * getRootView is read on the UI thread when the task runs. With no root view, the
             * fallback is a short toast, which ignores infinity.
             */
            override fun run() {

                val rootView = activity.getRootView()

                if (rootView != null) {

                    val duration: Int

                    if (infinity) {
                        duration = Snackbar.LENGTH_INDEFINITE
                    } else {
                        duration = Snackbar.LENGTH_LONG
                    }

                    val snackbar = Snackbar.make(rootView, message, duration)

                    if (infinity) {
                        // Indefinite messages get a close action, since they never leave on their
                        // own.
                        snackbar.setAction(App.getContext().getString(R.string.snack_bar_close_button_text), SnackbarCloseListener(snackbar))

                        snackbar.setActionTextColor(Color.WHITE)
                    }

                    val view = snackbar.view
                    // The background colour and the white text styling below apply to every
                    // snackbar, not only indefinite ones.
                    view.setBackgroundColor(ContextCompat.getColor(App.getContext(), R.color.snack_bar_background_color))

                    val textView = view.findViewById<TextView>(R.id.snackbar_text)
                    // Allows up to 9 lines at 16sp so that long server messages are shown rather
                    // than cut short.
                    textView.maxLines = 9

                    textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
                    textView.setTextColor(Color.WHITE)
                    snackbar.show()
                    activity.getRootView()?.hideKeyboard()
                } else {
                    val toast = Toast.makeText(App.getContext(), message, Toast.LENGTH_SHORT)
                    toast.show()
                }
            }
        }

        /**
         * Listener for closing snack bar
         */
        class SnackbarCloseListener(private val snackbar: Snackbar) : View.OnClickListener {
            /**
             * Dismisses the snackbar it was built for; each indefinite snackbar gets its own
             * listener.
             */
            override fun onClick(v: View) {
                snackbar.dismiss()
            }
        }

    }
}
