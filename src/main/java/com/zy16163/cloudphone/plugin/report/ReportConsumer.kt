/*
 * Drains stored report rows to the server in batches, one record type after another, on the single
 * report thread. scheduleReport folds repeated requests into one delayed run, uploadAll reads,
 * sends and deletes batches, and toJsonArray turns rows into one request body. The executor is
 * also used by ReportProducer for inserts, so writes and uploads never run at the same time.
 */
package com.zy16163.cloudphone.plugin.report

import com.zy16163.cloudphone.core.ApiResult
import com.zy16163.cloudphone.core.Logger2
import com.zy16163.cloudphone.core.MainThreadDispatcher
import com.zy16163.cloudphone.core.ServiceLocator
import com.zy16163.cloudphone.db.ReportDataBase
import com.zy16163.cloudphone.plugin.report.db.ReportData
import kotlinx.coroutines.runBlocking
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONArray
import org.json.JSONObject
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit

/**
 * 把 ReportDataBase 中的记录分批上报，上报成功的记录随即删除；短时间内多次调度只上报一次。
 */
class ReportConsumer {
    private val tag = "ReportConsumer"

    fun scheduleReport() {
        // The class monitor guards scheduled. Calls at 0 s, 1 s and 3 s give one run at 5 s. Later
        // calls return until that run starts.
        synchronized(ReportConsumer::class.java) {
            if (scheduled) return
            scheduled = true
        }
        executor.schedule({
            // The flag is cleared before uploading, not after, so a request that comes in during
            // the upload schedules another run and is not lost.
            synchronized(ReportConsumer::class.java) { scheduled = false }
            try {
                uploadAll()
            } catch (e: Exception) {
                Logger2.warn(tag, e, "report failed")
            }
        }, DELAY_MILLIS, TimeUnit.MILLISECONDS)
    }

    private fun uploadAll() {
        // With no database the run ends quietly, and the rows stay for a later run.
        val dao = ReportDataBase.getInstance(MainThreadDispatcher.getApplication())?.getReportDao() ?: return
        val api = ServiceLocator.get(ReportApi::class.java)
        // The types go in a fixed order: behaviours, client errors, then personal records.
        // Personal records reach uploadEvents through the else branch.
        for (type in intArrayOf(ReportData.TYPE_BEHAVIOUR, ReportData.TYPE_CLIENT_ERROR, ReportData.TYPE_PERSONAL)) {
            while (true) {
                val batch = dao.queryByType(type, BATCH_SIZE)
                if (batch.isEmpty()) break
                val body = toJsonArray(batch).toString().toRequestBody("application/json".toMediaType())
                // runBlocking keeps the report thread busy until the call returns, so inserts
                // queued by ReportProducer wait behind the upload.
                val result = runBlocking {
                    when (type) {
                        ReportData.TYPE_BEHAVIOUR -> api.uploadBehaviours(body)
                        ReportData.TYPE_CLIENT_ERROR -> api.uploadClientErrors(body)
                        else -> api.uploadEvents(body)
                    }
                }
                // Any result other than Success stops the whole run, including the types not yet
                // sent. The batch is left in the database, so the same rows are sent again on the
                // next scheduled run.
                if (result !is ApiResult.Success) {
                    Logger2.info(tag, "upload type $type failed: $result")
                    return
                }
                // The whole batch is deleted, including rows that toJsonArray left out of the body
                // for null or unparsable data.
                dao.delete(batch)
                // If fewer than BATCH_SIZE rows come back, the type is treated as drained, and no
                // further query is made that would only return an empty list.
                if (batch.size < BATCH_SIZE) break
            }
        }
    }

    /** 行为日志的 data 是 JSON 数组，展开后合并；其余 data 是 JSON 对象。 */
    private fun toJsonArray(batch: List<ReportData>): JSONArray {
        val array = JSONArray()
        batch.forEach { row ->
            val data = row.data ?: return@forEach
            try {
                // Only the first non-blank character decides the shape. An array's elements are
                // added one by one, so a behaviour row holding [ {...} ] adds a single object to
                // the body.
                if (data.trimStart().startsWith("[")) {
                    val items = JSONArray(data)
                    for (i in 0 until items.length()) array.put(items.get(i))
                } else {
                    array.put(JSONObject(data))
                }
            } catch (e: Exception) {
                // A malformed row is only logged. The other rows of the batch are still sent.
                Logger2.warn(tag, e, "drop malformed report ${row.id}")
            }
        }
        return array
    }

    companion object {
        private const val DELAY_MILLIS = 5000L
        private const val BATCH_SIZE = 50

        @Volatile
        private var scheduled = false

        /** 写入与上报共用的单线程，保证先写入的记录先上报。 */
        internal val executor: ScheduledExecutorService = Executors.newSingleThreadScheduledExecutor { r ->
            Thread(r, "ReportThread").apply { isDaemon = true }
        }
    }
}
