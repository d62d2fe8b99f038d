package app.claim.state

import android.content.Context
import android.content.SharedPreferences
import ua.gov.lanrodex.App

/**
 * The app's one preference file: session flags, sign-in choices, drafts of the forms and their
 * file lists. Every write is applied at once.
 */
class SharedPrefUtils private constructor(context: Context) {

    /**
     * MODE_PRIVATE keeps the file readable by this app only.
     */
    private val prefs: SharedPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    /** One editor for the whole file, so a remove and the commit that follows it act together. */
    val editor: SharedPreferences.Editor? = prefs.edit()

    /**
     * A stored null falls back to defValue, so callers never get null.
     */
    fun getString(key: String, defValue: String): String = prefs.getString(key, defValue) ?: defValue

    fun getBoolean(key: String, defValue: Boolean): Boolean = prefs.getBoolean(key, defValue)

    fun getInt(key: String, defValue: Int): Int = prefs.getInt(key, defValue)

    fun putString(key: String, value: String?) {
        // apply() updates memory at once and writes to disk in the background. A null value
        // removes the key.
        editor?.putString(key, value)?.apply()
    }

    fun putBoolean(key: String, value: Boolean) {
        editor?.putBoolean(key, value)?.apply()
    }

    fun putInt(key: String, value: Int) {
        editor?.putInt(key, value)?.apply()
    }

    /**
     * The same as putBoolean.
     */
    fun writePref(key: String, value: Boolean) = putBoolean(key, value)

    fun remove(key: String) {
        editor?.remove(key)?.apply()
    }

    companion object {
        private const val PREFS_NAME = "lanrodex_prefs"
        /**
         * Created on the first getInstance call, with the application context, so it holds no
         * activity.
         */
        private var shared: SharedPrefUtils? = null

        /**
         * Synchronized so that two threads can't create two instances.
         */
        @JvmStatic
        @Synchronized
        fun getInstance(): SharedPrefUtils =
            shared ?: SharedPrefUtils(App.getAppContext()).also { shared = it }

        // getInstance under the other names the callers use
        @get:JvmName("instanceValue")
        val instance: SharedPrefUtils get() = getInstance()

        @get:JvmName("instanceValue2")
        val Instance: SharedPrefUtils get() = getInstance()

        @get:JvmName("prefsValue")
        val prefs: SharedPrefUtils get() = getInstance()

        fun instance(): SharedPrefUtils = getInstance()

        fun get(): SharedPrefUtils = getInstance()

        fun getValue(): SharedPrefUtils = getInstance()

        /**
         * The companion under a field name, for Java callers.
         */
        @JvmField
        val companion: Companion = this
    }
}
