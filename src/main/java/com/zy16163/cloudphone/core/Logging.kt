/*
 * Derives a log tag and a method(File:line) prefix from a stack trace and takes the threshold from
 * Logger2.level.
 */
package com.zy16163.cloudphone.core

/**
 * fcount 的日志辅助：级别取 [Logger2.level]；tag 由调用处的调用栈得出。
 */
object Logging {

    fun level(): Int = Logger2.level

    /**
     * 从调用栈中第一个不属于线程/虚拟机的帧得出 (tag, 前缀)：tag 为类的简单名（最长 23 个字符），
     * 前缀形如 "method(File.kt:12)"。
     */
    fun tag(stackTrace: Array<StackTraceElement>): Pair<String, String> {
        val frame = stackTrace.firstOrNull {
            it.className != Thread::class.java.name && !it.className.startsWith("dalvik.system.")
        } ?: return "FCount" to ""
        val tag = frame.className.substringAfterLast('.').substringBefore('$').take(23)
        return tag to "${frame.methodName}(${frame.fileName}:${frame.lineNumber})"
    }
}
