/*
 * Turns epoch-millisecond timestamps into fixed text patterns, most of them Chinese-style dates,
 * through DateFormatter instances held by one singleton. formatTimeAgo chooses a relative phrase
 * or a date pattern from the gap to now. Each remaining format function passes its time to one
 * stored formatter. Two SimpleDateFormat-based formatters pin their zone to GMT so durations print
 * without a device offset.
 */
package com.zy16163.cloudphone.core

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import kotlin.math.abs

object DateUtils {

    val oneDayMillis
        get() = ONE_DAY_MILLIS

    val oneHourMillis
        get() = ONE_HOUR_MILLIS

    /**
     * 格式化时间为几分钟前
     */
    fun formatTimeAgo(mills: Long): String {
        val now = System.currentTimeMillis()
        val diff = now - mills
        // The absolute gap is used, so a future timestamp also reads as 刚刚 or as minutes or hours
        // ago.
        return when {
            abs(diff) < 60 * 1000L -> "刚刚"
            // Integer division truncates: a gap of 150,000 ms gives 2分钟前, and 3,599,999 ms still
            // gives 59分钟前.
            abs(diff) < ONE_HOUR_MILLIS -> "${abs(diff) / (60 * 1000L)}分钟前"
            abs(diff) < ONE_DAY_MILLIS -> "${abs(diff) / (ONE_HOUR_MILLIS)}小时前"
            // Gaps of a day or more become calendar dates, and the year is dropped when now and
            // the timestamp share a year.
            isSameYear(now, mills) -> chineseMonthDayFormat.format(Date(mills))
            else -> chineseDateFormat.format(Date(mills))
        }
    }

    /**
     * 判断两个时间戳是否属于同一年
     */
    fun isSameYear(time1: Long, time2: Long): Boolean {
        // Both calendars use the default time zone, so the year is judged in local time.
        val calendar1 = Calendar.getInstance().apply { time = Date(time1) }
        val calendar2 = Calendar.getInstance().apply { time = Date(time2) }
        return calendar1.get(Calendar.YEAR) == calendar2.get(Calendar.YEAR)
    }

    // 分:秒 格式
    fun formatMinuteSecond(time: Long): String = minuteSecondFormat.format(Date(time)).toString()

    // 年/月/日 格式
    fun formatSlashDate(time: Long): String {
        return slashDateFormat.format(Date(time)).toString()
    }

    // yyyyMMdd 格式
    fun formatCompactDate(time: Long): String {
        return compactDateFormat.format(Date(time)).toString()
    }

    // 年月 格式
    fun formatChineseYearMonth(time: Long): String {
        return chineseYearMonthFormat.format(Date(time)).toString()
    }

    fun formatDotDateTime(time: Long): String {
        // formatMillis may yield null, and an empty string is returned in that case.
        return dotDateTimeFormat.formatMillis(time) ?: ""
    }

    fun formatChineseDateTime(time: Long): String {
        return chineseDateTimeFormat.formatMillis(time) ?: ""
    }

    private val compactDateFormat = DateFormatter(SimpleDateFormat("yyyyMMdd"))

    private val chineseDateFormat = DateFormatter(SimpleDateFormat("yyyy年MM月dd日"))

    private val chineseYearMonthFormat = DateFormatter(SimpleDateFormat("yyyy年MM月"))

    private val chineseMonthDayFormat = DateFormatter(SimpleDateFormat("MM月dd日"))

    private val slashDateFormat = DateFormatter(SimpleDateFormat("yyyy/MM/dd"))

    private val isoDateFormat = DateFormatter(SimpleDateFormat("yyyy-MM-dd"))

    private val fileTimestampFormat = DateFormatter(SimpleDateFormat("yyyyMMdd_HHmmss"))

    private val isoMinuteFormat = DateFormatter(SimpleDateFormat("yyyy-MM-dd HH:mm"))

    private val slashDateTimeFormat = DateFormatter(SimpleDateFormat("yyyy/MM/dd HH:mm:ss"))

    private val timeMillisFormat = DateFormatter(SimpleDateFormat("HH:mm:ss.SSS"))

    /**
     * With GMT, a duration of 125,000 ms prints 02:05; hours are not in the pattern, so 3,725,000
     * ms also prints 02:05.
     */
    private val minuteSecondFormat = DateFormatter(SimpleDateFormat("mm:ss",Locale.ROOT).apply { timeZone = TimeZone.getTimeZone("GMT00:00") })

    private val timeFormat = DateFormatter(SimpleDateFormat("HH:mm:ss",Locale.ROOT).apply { timeZone = TimeZone.getTimeZone("GMT00:00") })

    /**
     * These formatters are built from a pattern string rather than a SimpleDateFormat.
     */
    private val hourMinuteFormat = DateFormatter("HH:mm")

    private val chineseMonthDayTimeFormat = DateFormatter("MM月dd日 HH:mm")

    private val chineseDateTimeFormat = DateFormatter("yyyy年MM月dd日 HH:mm")

    private val dotDateTimeFormat = DateFormatter("yyyy.MM.dd HH:mm")

    private val dotDateFormat = DateFormatter("yyyy.MM.dd")

    private val slashMinuteFormat = DateFormatter("yyyy/MM/dd HH:mm")

    private val ONE_HOUR_MILLIS: Long = 60 * 60 * 1000
    /**
     * Must follow ONE_HOUR_MILLIS because object properties initialise in order; 24 hours is
     * 86,400,000 ms.
     */
    private val ONE_DAY_MILLIS: Long = 24 * ONE_HOUR_MILLIS
    private val ONE_YEAR_MILLIS: Long = 365 * ONE_DAY_MILLIS

}
