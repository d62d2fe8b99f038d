/*
 * Sets up log4j so that the root logger writes to a rolling file in the app's files directory.
 * Callers set the public fields first and then call configure, which reads them only during that
 * call. configure works out the file path, can clear any earlier log4j setup, adds a
 * RollingFileAppender and then sets the root level.
 */
package app.logging

import java.io.File
import java.io.IOException
import org.apache.log4j.Level
import org.apache.log4j.LogManager
import org.apache.log4j.Logger
import org.apache.log4j.PatternLayout
import org.apache.log4j.RollingFileAppender
import org.apache.log4j.helpers.LogLog
import ua.gov.lanrodex.App

class LogConfig {
    var logFilePath: String? = null
    var debugEnabled = false
    val fileName: String = "logs.txt"

    var level: Level = Level.DEBUG
    var pattern: String = "%d | %m%n"
    var maxBackups: Int = 1
    /**
     * The size limit is in bytes. With maxBackups at 1, only one rolled-over file (logs.txt.1) is
     * kept next to logs.txt.
     */
    var maxFileSize: Long = 256000
    var immediateFlush = true
    var fileAppenderEnabled = true
    var resetConfiguration = true

    fun configure() {
        val rootLogger = Logger.getRootLogger()

        val file = File(App.appContext.filesDir.path)
        if (!file.exists()) {
            file.mkdir()
        }
        val path = StringBuilder().append(file.path).append(File.separator).append(fileName)
            .toString()
        val rv = File(path)
        // logFilePath is set on every call, even when the file appender is turned off.
        logFilePath = rv.absolutePath

        // Resetting removes appenders added by earlier configure calls. Without it, a second call
        // would add a second appender and each line would be written twice.
        if (resetConfiguration)
            LogManager.getLoggerRepository().resetConfiguration()

        LogLog.setInternalDebugging(debugEnabled)

        if (fileAppenderEnabled) {
            val appender: RollingFileAppender
            val rootLogger2 = LogManager.getRootLogger()

            try {
                appender = RollingFileAppender(PatternLayout(pattern), logFilePath)
            } catch (e: IOException) {
                throw RuntimeException("Exception configuring log system", e)
            }

            appender.maxBackupIndex = maxBackups
            appender.maximumFileSize = maxFileSize
            appender.immediateFlush = immediateFlush
            rootLogger2.addAppender(appender)
        }

        // The level is set after the reset, because resetConfiguration puts the root level back to
        // DEBUG and would undo it.
        rootLogger.level = level
    }
}
