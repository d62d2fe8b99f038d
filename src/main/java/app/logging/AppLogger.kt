package app.logging

import android.util.Log
import app.core.main.state.AppUtils
import org.apache.log4j.Logger

object AppLogger {
    val logger: Logger = Logger.getLogger("PFU")

    /**
     * Joins the values after the caller's class name, each followed by a space, e.g. "Foo > a 1 ".
     */
    fun logValues(any: Any, vararg values: Any) {
        val tag = any.javaClass.simpleName
        val sb = StringBuilder("$tag > ")
        for (obj in values) {
            sb.append(obj.toString()).append(" ")
        }
        val logData = sb.toString()
        logger.info(logData)
        // Logcat already shows the tag, so it is stripped from the message
        Log.i(tag, logData.replace(tag, ""))
    }

    // logValues under the other names the callers use
    fun log(any: Any, vararg values: Any) = logValues(any, *values)

    fun d(any: Any, vararg values: Any) = logValues(any, *values)

    fun err(any: Any, vararg values: Any) = logValues(any, *values)

    fun w(any: Any, vararg values: Any) = logValues(any, *values)

    fun logMessage(any: Any, vararg values: Any) = logValues(any, *values)

    fun logEntrance(any: Any, vararg values: Any) = logValues(any, *values)

    /**
     * Exceptions are only passed to AppUtils.logException, not written to the log4j file.
     */
    fun logException(e: Exception) {
        AppUtils.logException(e)
    }
}
