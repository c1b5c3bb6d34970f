/*
 * Gives access to the DAO for pending report records.
 */
package com.zy16163.cloudphone.core

/**
 * 保存待上报记录的数据库。
 */
interface ReportStorage {
    fun getReportDao(): ReportDao
}
