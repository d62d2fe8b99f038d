package common.ui.extensions

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.CheckBox
import android.widget.EditText
import android.widget.Toast
import androidx.core.widget.CompoundButtonCompat
import androidx.fragment.app.Fragment
import app.claim.core.state.AppUtils
import app.claim.ui2.BaseActivity
import app.claim.ui2.ViewContract
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale

/**
 * The app's small view and text helpers. Callers reach them as CollectionUtils.x(...); the
 * extension forms below the object (showMessage, hideKeyboard, twoDigits, formatAmount,
 * formatName) call into it.
 */
object CollectionUtils {

    /**
     * Shows a message through whatever the caller has: a presenter's view, a BaseActivity or a
     * fragment of one (as a snack bar), else a toast.
     */
    @JvmStatic
    @JvmOverloads
    fun showMessage(target: Any?, message: String?, infinity: Boolean = false) {
        // A null message shows nothing, whatever the target.
        val text = message ?: return
        // The first matching branch wins, so the toast only serves Contexts not matched above. An
        // unknown target, or a fragment with no activity, shows nothing.
        when (target) {
            is ViewContract -> target.showMessage(text, infinity)
            is BaseActivity -> AppUtils.showMessage(target, text, infinity)
            is Fragment -> showMessage(target.activity, text, infinity)
            is Context -> Toast.makeText(target, text, Toast.LENGTH_LONG).show()
            is View -> showMessage(target.context, text, infinity)
        }
    }

    @JvmStatic
    fun hideKeyboard(view: View) {
        // as? leaves imm null when the service is missing, so no call is made and nothing throws.
        val imm = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
        imm?.hideSoftInputFromWindow(view.windowToken, 0)
        view.clearFocus()
    }

    @JvmStatic
    fun showKeyboard(view: View) {
        // Focus comes first, because the soft keyboard opens for the focused view.
        view.requestFocus()
        val imm = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
        imm?.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
    }

    /** 7 -> "07"; two and more digits stay as they are. */
    @JvmStatic
    fun twoDigits(value: Int): String = if (value in 0..9) "0$value" else value.toString()

    /**
     * Digits are padded like the Int form ("5" -> "05"). Non-numeric text comes back unchanged,
     * and null comes back as "".
     */
    @JvmStatic
    fun twoDigits(value: String?): String = value?.toIntOrNull()?.let { twoDigits(it) } ?: (value ?: "")

    @JvmStatic
    fun formatMonth(month: Int): String = twoDigits(month)

    /** "ІВАНЕНКО ОЛЕНА" -> "Іваненко Олена"; each word and each part of a double name is capitalised. */
    @JvmStatic
    fun formatName(name: String?): String {
        // Null gives "". Runs of spaces produce empty words, so "A  B" keeps both spaces.
        if (name == null) return ""
        return name.trim().lowercase().split(" ").joinToString(" ") { word ->
            word.split("-").joinToString("-") { part -> part.replaceFirstChar { it.titlecase() } }
        }
    }

    @JvmStatic
    fun formatValue(value: String?): String = value ?: ""

    /** 1234.5 -> "1 234.50" */
    @JvmStatic
    fun formatAmount(value: Double?): String {
        // Locale.US fixes "." as the decimal point on any device, and grouping uses a plain space.
        // Null formats as "0.00".
        val symbols = DecimalFormatSymbols(Locale.US).apply { groupingSeparator = ' ' }
        return DecimalFormat("#,##0.00", symbols).format(value ?: 0.0)
    }

    /** True when the app shows its night (dark) theme. */
    @JvmStatic
    fun isNightMode(context: Context): Boolean =
        (context.resources.configuration.uiMode and android.content.res.Configuration.UI_MODE_NIGHT_MASK) ==
            android.content.res.Configuration.UI_MODE_NIGHT_YES

    @JvmStatic
    fun nullToEmpty(value: String?): String = value ?: ""

    @JvmStatic
    fun setText(editText: EditText?, text: String?) {
        editText?.setText(text ?: "")
    }

    /**
     * Only truly empty text counts. Spaces make the field non-empty, unlike hasBlankText.
     */
    @JvmStatic
    fun isEmpty(editText: EditText): Boolean = editText.text.isNullOrEmpty()

    @JvmStatic
    fun hasBlankText(editText: EditText): Boolean = editText.text.isNullOrBlank()

    /** True when the required field is empty. */
    @JvmStatic
    fun editTextRequired(editText: EditText): Boolean = editText.text.isNullOrBlank()

    @JvmStatic
    fun hide(view: View) {
        // GONE also gives up the view's space in the layout, unlike INVISIBLE.
        view.visibility = View.GONE
    }

    /** Drops the error tint that a failed check put on the box. */
    @JvmStatic
    fun resetTint(checkBox: CheckBox) {
        // A null tint list puts the box back on its theme's default tint.
        CompoundButtonCompat.setButtonTintList(checkBox, null)
    }

    /** Keeps letters, digits, dot, dash and underscore; anything else becomes "_". */
    @JvmStatic
    fun toFileName(name: String?): String = (name ?: "").replace(Regex("[^\\p{L}\\p{N}._-]"), "_")
}

/**
 * The forms below only forward to CollectionUtils, so each rule lives in one place.
 */
fun Fragment.showMessage(message: String?, infinity: Boolean = false) =
    CollectionUtils.showMessage(this, message, infinity)

fun Activity.showMessage(message: String?, infinity: Boolean = false) =
    CollectionUtils.showMessage(this, message, infinity)

/**
 * Always uses infinity = false.
 */
fun showMessage(target: Any?, message: String?) = CollectionUtils.showMessage(target, message)

@JvmName("hideKeyboardOf")
fun View.hideKeyboard() = CollectionUtils.hideKeyboard(this)

fun hideKeyboard(view: View) = CollectionUtils.hideKeyboard(view)

/**
 * Renamed for the same clash with the top-level twoDigits(Int).
 */
@JvmName("twoDigitsOf")
fun Int.twoDigits(): String = CollectionUtils.twoDigits(this)

fun twoDigits(value: Int): String = CollectionUtils.twoDigits(value)

/**
 * Renamed for the same clash with the top-level formatAmount(Double?).
 */
@JvmName("formatAmountOf")
fun Double?.formatAmount(): String = CollectionUtils.formatAmount(this)

fun formatAmount(value: Double?): String = CollectionUtils.formatAmount(value)

/**
 * Renamed for the same clash with the top-level formatName(String?).
 */
@JvmName("formatNameOf")
fun String?.formatName(): String = CollectionUtils.formatName(this)

fun formatName(value: String?): String = CollectionUtils.formatName(value)

/** Blocks a second tap on the view: disables it now and enables it again after a second. */
fun disableView(view: View) {
    view.isEnabled = false
    // Re-enabled after 1000 ms. Taps in between reach a disabled view and do nothing.
    view.postDelayed({ view.isEnabled = true }, 1000)
}

/** A short bounce of a check box whose row was tapped. */
fun animateCheck(checkBox: CheckBox) {
    // Scales up to 1.2 over 100 ms, then back to 1 over 100 ms, 200 ms in all.
    checkBox.animate().scaleX(1.2f).scaleY(1.2f).setDuration(100).withEndAction {
        checkBox.animate().scaleX(1f).scaleY(1f).setDuration(100).start()
    }.start()
}

fun setText(editText: EditText?, text: String?) = CollectionUtils.setText(editText, text)

/** Sets the text, or "" for null. */
fun EditText.setTextSafely(text: String?) = CollectionUtils.setText(this, text)

/** The value, or "" for null. */
fun nonNullOrEmpty(value: String?): String = CollectionUtils.nullToEmpty(value)

/** Hides the view (GONE). */
fun View.hide() = CollectionUtils.hide(this)
