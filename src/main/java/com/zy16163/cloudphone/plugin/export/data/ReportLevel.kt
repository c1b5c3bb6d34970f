/*
 * Declares two report levels, NORMAL and URGENT, with no fields or methods.
 */
package com.zy16163.cloudphone.plugin.export.data

enum class ReportLevel {
    NORMAL,

    URGENT;
}
