/*
 * A Room entity for one pending report. The id is 0 until Room assigns one on insert, the
 * timestamp is taken when the object is built, and the indexes on type and level serve the lookups
 * by type.
 */
package com.zy16163.cloudphone.plugin.report.db

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * 待上报的一条记录：[type] 为上报类别，[level] 为 ReportLevel 的序号，[data] 为 JSON 文本。
 */
@Entity(tableName = "table_report_data", indices = [Index("type"), Index("level")])
class ReportData(
    val type: Int,
    val level: Int,
    val data: String?,
    @PrimaryKey(autoGenerate = true)
    var id: Long = 0,
    val timestamp: Long = System.currentTimeMillis()
) {
    companion object {
        /** 行为日志，data 为只含一个对象的 JSON 数组。 */
        const val TYPE_BEHAVIOUR = 1

        /** 带编号的客户端事件，data 为 JSON 对象。 */
        const val TYPE_CLIENT_ERROR = 2

        /** 登录用户的事件，data 为 {"upload_data": ...}。 */
        const val TYPE_PERSONAL = 3
    }
}
