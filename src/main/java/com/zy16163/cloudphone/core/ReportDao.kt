/*
 * Declares the storage of pending report records: insert one, read a batch by type, delete what
 * was sent, and purge old rows.
 */
package com.zy16163.cloudphone.core

import androidx.room.Dao
import com.zy16163.cloudphone.plugin.report.db.ReportData

/**
 * table_report_data 的读写，实现为 [ReportDaoImpl]。
 */
@Dao
interface ReportDao {
    /** 返回新记录的 id。 */
    fun insert(data: ReportData): Long

    /** 某类记录，紧急的在前，同级按写入先后，最多 [limit] 条。 */
    fun queryByType(type: Int, limit: Int): List<ReportData>

    /**
     * Removes exactly the given records, matched by their id.
     */
    fun delete(list: List<ReportData>)

    /** 删除七天前写入、仍未上报的记录。 */
    fun deleteExpired()
}
