/*
 * Splits a millisecond duration into at most two number and unit parts, then renders them three
 * ways: a plain string, one TextView with spans, or a row of separate TextViews in a container.
 * All three share parts, so the day, hour and minute rules change together.
 */
package com.zy16163.cloudphone.core

import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.util.TypedValue
import android.view.ViewGroup
import android.widget.TextView

/**
 * 剩余时长的中文格式：一天以上“X天Y小时”，一小时以上“X小时Y分钟”，其余“Y分钟”（不足一分钟按一分钟），
 * 已到期为“0分钟”。
 */
object TimeFormatter {
    private const val MINUTE = 60 * 1000L
    private const val HOUR = 60 * MINUTE
    private const val DAY = 24 * HOUR

    /** 把毫秒时长拆成（数字, 单位）段。 */
    private fun parts(millis: Long): List<Pair<Long, String>> {
        if (millis <= 0) return listOf(0L to "分钟")
        // Under an hour the minutes round up through (millis + MINUTE - 1) / MINUTE, so 61,000 ms
        // gives 2. The day and hour branches floor instead.
        return when {
            // 90,061,000 ms is 1 day, 1 h, 1 min and 1 s, and yields only 1 day and 1 hour.
            millis >= DAY -> listOf(millis / DAY to "天", millis % DAY / HOUR to "小时")
            millis >= HOUR -> listOf(millis / HOUR to "小时", millis % HOUR / MINUTE to "分钟")
            else -> listOf((millis + MINUTE - 1) / MINUTE to "分钟")
        }
    }

    @JvmStatic
    fun format(millis: Long): String = parts(millis).joinToString("") { "${it.first}${it.second}" }

    /** 在 [textView] 中显示剩余时长：数字用大号字，单位用小号字（字号单位 sp）。 */
    @JvmStatic
    fun formatLeftTime(textView: TextView, millis: Long, unitSizeSp: Int, unitColor: Int, numberSizeSp: Int, numberColor: Int) {
        val text = SpannableStringBuilder()
        parts(millis).forEach { (number, unit) ->
            append(text, number.toString(), numberSizeSp, numberColor)
            append(text, unit, unitSizeSp, unitColor)
        }
        textView.text = text
    }

    /** 把剩余时长排成 [container] 里的一串文字：数字用大号字，单位用小号字（字号单位 sp）。 */
    @JvmStatic
    fun bindCountdown(container: ViewGroup, millis: Long, unitSizeSp: Int, unitColor: Int, numberSizeSp: Int, numberColor: Int) {
        // Clears old views first, so repeated calls, such as each countdown tick, replace the row
        // rather than append to it.
        container.removeAllViews()
        parts(millis).forEach { (number, unit) ->
            container.addView(textView(container, number.toString(), numberSizeSp, numberColor))
            container.addView(textView(container, unit, unitSizeSp, unitColor))
        }
    }

    private fun append(text: SpannableStringBuilder, part: String, sizeSp: Int, color: Int) {
        val start = text.length
        text.append(part)
        // Both spans cover only start to the new length, and EXCLUSIVE_EXCLUSIVE stops them
        // spreading onto text appended afterwards.
        text.setSpan(AbsoluteSizeSpan(sizeSp, true), start, text.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        text.setSpan(ForegroundColorSpan(color), start, text.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    }

    /**
     * Each part becomes its own TextView added without layout params, so the container's default
     * params decide its size.
     */
    private fun textView(container: ViewGroup, part: String, sizeSp: Int, color: Int) = TextView(container.context).apply {
        text = part
        setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp.toFloat())
        setTextColor(color)
    }
}
