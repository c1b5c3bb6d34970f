/*
 * Formats dates by giving each thread its own clone of the template, so callers can share one
 * instance across threads.
 */
package com.zy16163.cloudphone.core

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * SimpleDateFormat 的线程安全包装：每个线程用模板的一份副本格式化。
 */
class DateFormatter(private val template: SimpleDateFormat) {

    constructor(pattern: String) : this(SimpleDateFormat(pattern, Locale.getDefault()))

    private val local = object : ThreadLocal<SimpleDateFormat>() {
        // Each clone is made on the thread's first format call and reused by that thread after.
        override fun initialValue() = template.clone() as SimpleDateFormat
    }

    fun format(date: Date): String = local.get()!!.format(date)

    fun formatMillis(millis: Long): String? = format(Date(millis))
}
