package com.zy16163.cloudphone.core

/** Small number helpers. */
object MathUtil {
    /** value, but no less than min. */
    fun atLeast(value: Int, min: Int): Int = if (value < min) min else value
}
