/*
 * Every entry point funnels into write, and they differ only in the level passed. write filters by
 * level, picks a tag, joins the arguments into one message and prints it to logcat. Once a folder
 * is set, it also appends the line to app-yyyyMMdd.log for the current day. getLogFiles later
 * selects those daily files by modification time.
 */
package com.zy16163.cloudphone.core

import android.util.Log
import java.io.File
import java.io.FileWriter
import java.io.PrintWriter
import java.io.StringWriter
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * 日志门面：每条日志写入 logcat；init 之后同时追加到日志目录下按天命名的文件，供日志上传读取。
 * 调用方在各处以不同的名字调用同一件事，参数形如 (tag, msg...)、(msg) 或 (throwable)。
 */
object Logger2 {
    /**
     * When false, WARN and ERROR are still written.
     */
    @JvmField
    var enabled = true

    /** 最低输出级别（android.util.Log 的级别）。 */
    @JvmField
    var level = Log.VERBOSE

    /**
     * Null until init or setLogDir runs; while null, lines go only to logcat.
     */
    @Volatile
    private var logDir: File? = null
    /**
     * SimpleDateFormat keeps mutable state, so both formats are used only inside write's
     * synchronized block.
     */
    private val dayFormat = SimpleDateFormat("yyyyMMdd", Locale.US)
    private val timeFormat = SimpleDateFormat("MM-dd HH:mm:ss.SSS", Locale.US)

    @JvmStatic
    fun init(logPath: String?, logDir: String?, channel: String?) {
        // Prefers logDir over logPath and returns unchanged when both are null.
        this.logDir = File(logDir ?: logPath ?: return).apply { mkdirs() }
    }

    /** 设置日志文件目录（应用进程启动时调用）。 */
    @JvmStatic
    fun setLogDir(dir: File) {
        logDir = dir.apply { mkdirs() }
    }

    /** 返回目录下在 [begin, end]（秒）之间写过的日志文件的路径。 */
    @JvmStatic
    fun getLogFiles(dir: String, begin: Long, end: Long): List<String> {
        // Milliseconds are divided into seconds. A file counts from begin on, and with a positive
        // end it may be last written up to a day after end: with begin 0 and end 1000, a file
        // written at 80000 s is kept. A missing folder gives an empty list, and name order puts
        // the daily files in date order.
        return File(dir).listFiles()?.filter { it.isFile && it.lastModified() / 1000 >= begin && (end <= 0 || it.lastModified() / 1000 - 86_400L <= end) }
            ?.sortedBy { it.name }?.map { it.absolutePath } ?: emptyList()
    }

    @JvmStatic
    fun getStackTraceString(t: Throwable?): String {
        if (t == null) return ""
        val sw = StringWriter()
        t.printStackTrace(PrintWriter(sw))
        return sw.toString()
    }

    private fun write(level: Int, args: Array<out Any?>) {
        // With level at INFO, a debug call returns here before any lazy message is built; with
        // enabled false, info is dropped but warn passes.
        if (level < this.level || !enabled && level < Log.WARN) return
        // A leading String is the tag only when more arguments follow: warn(TAG, e, "x") logs
        // under TAG, while info("x") logs "x" under CloudPhone.
        val tag = if (args.size > 1 && args[0] is String) args[0] as String else "CloudPhone"
        val parts = if (args.size > 1 && args[0] is String) args.drop(1) else args.toList()
        // Arguments join with spaces. A Throwable becomes its full stack trace, a function runs
        // only now that the level check has passed, and null prints as null.
        val msg = parts.joinToString(" ") {
            when (it) {
                is Throwable -> getStackTraceString(it)
                is Function0<*> -> it().toString()
                else -> it.toString()
            }
        }
        Log.println(level, tag, msg)
        val dir = logDir ?: return
        // The lock keeps lines from different threads from interleaving within the file and guards
        // the date formats.
        synchronized(this) {
            try {
                val now = Date()
                // Opened in append mode for each line and closed by use, so each line is flushed
                // at once and a new day's first line starts a new file.
                FileWriter(File(dir, "app-" + dayFormat.format(now) + ".log"), true).use {
                    // The letter is VDIWE at index level minus 2: VERBOSE 2 gives V, ERROR 6 gives
                    // E, and ASSERT 7 is clamped to E.
                    it.write(timeFormat.format(now) + " " + "VDIWE"[(level - 2).coerceIn(0, 4)] + "/" + tag + ": " + msg + "\n")
                }
            } catch (ignored: Exception) {
            }
        }
    }

    @JvmStatic fun v(vararg args: Any?) = write(Log.VERBOSE, args)
    @JvmStatic fun verbose(vararg args: Any?) = write(Log.VERBOSE, args)
    @JvmStatic fun logVerbose(vararg args: Any?) = write(Log.VERBOSE, args)
    /**
     * Uses trace as the tag and puts frame 1 of a stack trace taken inside this method ahead of
     * the caller's arguments.
     */
    @JvmStatic fun trace(vararg args: Any?) = write(Log.VERBOSE, arrayOf("trace", Throwable().stackTrace.getOrNull(1)) + args)
    @JvmStatic fun d(vararg args: Any?) = write(Log.DEBUG, args)
    @JvmStatic fun debug(vararg args: Any?) = write(Log.DEBUG, args)
    @JvmStatic fun logDebug(vararg args: Any?) = write(Log.DEBUG, args)
    @JvmStatic fun debugLine(vararg args: Any?) = write(Log.DEBUG, args)
    @JvmStatic fun z(vararg args: Any?) = write(Log.DEBUG, args)
    @JvmStatic fun sensitive(vararg args: Any?) = write(Log.DEBUG, args)
    @JvmStatic fun i(vararg args: Any?) = write(Log.INFO, args)
    @JvmStatic fun info(vararg args: Any?) = write(Log.INFO, args)
    @JvmStatic fun log(vararg args: Any?) = write(Log.INFO, args)
    @JvmStatic fun logInfo(vararg args: Any?) = write(Log.INFO, args)
    @JvmStatic fun logArgs(vararg args: Any?) = write(Log.INFO, args)
    @JvmStatic fun infoArgs(vararg args: Any?) = write(Log.INFO, args)
    @JvmStatic fun infoLine(vararg args: Any?) = write(Log.INFO, args)
    @JvmStatic fun infoWith(vararg args: Any?) = write(Log.INFO, args)
    @JvmStatic fun infoDetail(vararg args: Any?) = write(Log.INFO, args)
    @JvmStatic fun infoObjects(vararg args: Any?) = write(Log.INFO, args)
    @JvmStatic fun logValues(vararg args: Any?) = write(Log.INFO, args)
    @JvmStatic fun logAll(vararg args: Any?) = write(Log.INFO, args)
    @JvmStatic fun logFields(vararg args: Any?) = write(Log.INFO, args)
    @JvmStatic fun logFloats(vararg args: Any?) = write(Log.INFO, args)
    @JvmStatic fun logFormat(vararg args: Any?) = write(Log.INFO, args)
    @JvmStatic fun logKeyed(vararg args: Any?) = write(Log.INFO, args)
    @JvmStatic fun logLines(vararg args: Any?) = write(Log.INFO, args)
    @JvmStatic fun logTagged(vararg args: Any?) = write(Log.INFO, args)
    @JvmStatic fun logEvent(vararg args: Any?) = write(Log.INFO, args)
    @JvmStatic fun event(vararg args: Any?) = write(Log.INFO, args)
    @JvmStatic fun fileLog(vararg args: Any?) = write(Log.INFO, args)
    @JvmStatic fun F(vararg args: Any?) = write(Log.INFO, args)
    @JvmStatic fun w(vararg args: Any?) = write(Log.WARN, args)
    @JvmStatic fun warn(vararg args: Any?) = write(Log.WARN, args)
    @JvmStatic fun logWarn(vararg args: Any?) = write(Log.WARN, args)
    @JvmStatic fun warnArgs(vararg args: Any?) = write(Log.WARN, args)
    @JvmStatic fun warnLine(vararg args: Any?) = write(Log.WARN, args)
    @JvmStatic fun warnWith(vararg args: Any?) = write(Log.WARN, args)
    @JvmStatic fun e(vararg args: Any?) = write(Log.ERROR, args)
    @JvmStatic fun E(vararg args: Any?) = write(Log.ERROR, args)
    @JvmStatic fun error(vararg args: Any?) = write(Log.ERROR, args)
    @JvmStatic fun logError(vararg args: Any?) = write(Log.ERROR, args)
    @JvmStatic fun errorLine(vararg args: Any?) = write(Log.ERROR, args)
    @JvmStatic fun errorDetail(vararg args: Any?) = write(Log.ERROR, args)
    @JvmStatic fun errorObjects(vararg args: Any?) = write(Log.ERROR, args)
    @JvmStatic fun errorWithCause(vararg args: Any?) = write(Log.ERROR, args)
    @JvmStatic fun errorWithMessage(vararg args: Any?) = write(Log.ERROR, args)
    @JvmStatic fun exception(vararg args: Any?) = write(Log.ERROR, args)
    @JvmStatic fun logException(vararg args: Any?) = write(Log.ERROR, args)
    @JvmStatic fun logThrowable(vararg args: Any?) = write(Log.ERROR, args)
    @JvmStatic fun printThrowable(vararg args: Any?) = write(Log.ERROR, args)
    @JvmStatic fun wt(vararg args: Any?) = write(Log.WARN, args)

    // Lazy forms (fcount): the message is built only when the level is logged.
    @JvmStatic fun d(msg: () -> Any?) = write(Log.DEBUG, arrayOf(msg))
    /**
     * Like d above, the lambda is the only argument, so the tag is always CloudPhone and the
     * lambda runs only after the level check passes.
     */
    @JvmStatic fun i(msg: () -> Any?) = write(Log.INFO, arrayOf(msg))
    @JvmStatic fun e(msg: () -> Any?) = write(Log.ERROR, arrayOf(msg))
}
