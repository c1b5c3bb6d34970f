/*
 * Declares two report priority levels, NORMAL and URGENT, in ordinal order.
 */
package com.quavino.android.enhance.enhance.analysis

enum class ReportLevel {
    NORMAL,
    URGENT
}
