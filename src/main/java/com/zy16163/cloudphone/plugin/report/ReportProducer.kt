/*
 * Stores report JSON as ReportData rows, which ReportConsumer later uploads. Each public method
 * fixes the record type, and the two non-behaviour kinds are always saved at NORMAL level. The
 * insert itself runs on ReportConsumer.executor, so callers never block on the database.
 */
package com.zy16163.cloudphone.plugin.report

import com.zy16163.cloudphone.core.Logger2
import com.zy16163.cloudphone.core.MainThreadDispatcher
import com.zy16163.cloudphone.core.ThreadPools
import com.zy16163.cloudphone.db.ReportDataBase
import com.zy16163.cloudphone.plugin.export.data.ReportLevel
import com.zy16163.cloudphone.plugin.report.db.ReportData

/**
 * 把待上报的 JSON 写入 ReportDataBase，由 [ReportConsumer] 取出上报。
 */
class ReportProducer {
    private val tag = "ReportProducer"

    fun reportBehaviour(level: ReportLevel, json: String) = save(ReportData.TYPE_BEHAVIOUR, level, json)

    fun reportClientError(json: String) = save(ReportData.TYPE_CLIENT_ERROR, ReportLevel.NORMAL, json)

    fun reportPersonal(json: String) = save(ReportData.TYPE_PERSONAL, ReportLevel.NORMAL, json)

    private fun save(type: Int, level: ReportLevel, json: String) {
        // Saving does not schedule an upload. Rows wait until scheduleReport is called.
        ReportConsumer.executor.execute {
            try {
                ReportDataBase.getInstance(MainThreadDispatcher.getApplication())
                    ?.getReportDao()
                    ?.insert(ReportData(type, level.ordinal, json))
            } catch (e: Exception) {
                // A failed or skipped insert loses that record. Nothing is retried.
                Logger2.warn(tag, e, "save report failed, type $type")
            }
        }
    }
}
