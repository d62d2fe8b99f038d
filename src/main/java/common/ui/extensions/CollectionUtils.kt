package common.ui.extensions

/**
 * The app's small view and text helpers. Callers reach them as CollectionUtils.x(...), and the
 * extension forms below (showMessage, hideKeyboard, twoDigits, formatAmount, formatName) call into
 * this one object.
 */
object CollectionUtils {
}
