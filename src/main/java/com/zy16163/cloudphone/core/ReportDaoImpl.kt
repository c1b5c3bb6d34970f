/*
 * Reads and writes table_report_data with hand-written SQL through the Room database's helper.
 * insert writes the new id back into the record, and delete matches records by that id, so a
 * record can be removed only after it has been inserted or queried. queryByType orders rows by
 * level, then id; deleteExpired purges rows of every type by timestamp.
 */
package com.zy16163.cloudphone.core

import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase
import androidx.room.RoomDatabase
import com.zy16163.cloudphone.plugin.report.db.ReportData

/**
 * 直接以 SQL 读写 table_report_data。
 */
class ReportDaoImpl(private val db: RoomDatabase) : ReportDao {

    override fun insert(data: ReportData): Long {
        val values = ContentValues().apply {
            put("type", data.type)
            put("level", data.level)
            put("data", data.data)
            put("timestamp", data.timestamp)
        }
        // No id is put into values, so SQLite assigns it; the returned id is copied into data so a
        // later delete can match this record.
        val id = db.openHelper.writableDatabase.insert(TABLE, SQLiteDatabase.CONFLICT_REPLACE, values)
        data.id = id
        return id
    }

    override fun queryByType(type: Int, limit: Int): List<ReportData> {
        val list = ArrayList<ReportData>()
        // level DESC puts higher levels first and id ASC keeps insertion order among equal levels;
        // LIMIT caps the batch at limit rows.
        db.query("SELECT `type`, `level`, `data`, `id`, `timestamp` FROM $TABLE WHERE `type` = ? ORDER BY `level` DESC, `id` ASC LIMIT ?",
            arrayOf<Any?>(type, limit)).use { c ->
            while (c.moveToNext()) {
                // Column indices follow the SELECT order: type, level, data, id, timestamp; a NULL
                // data column stays null.
                list.add(ReportData(c.getInt(0), c.getInt(1), if (c.isNull(2)) null else c.getString(2), c.getLong(3), c.getLong(4)))
            }
        }
        return list
    }

    override fun delete(list: List<ReportData>) {
        // An empty list returns early, since "IN ()" is not valid SQL.
        if (list.isEmpty()) return
        // One placeholder per record, e.g. three records give "IN (?,?,?)", with their ids bound
        // in the same order.
        db.openHelper.writableDatabase.execSQL(
            "DELETE FROM $TABLE WHERE `id` IN (${list.joinToString(",") { "?" }})",
            list.map { it.id }.toTypedArray()
        )
    }

    override fun deleteExpired() {
        val before = System.currentTimeMillis() - EXPIRE_MILLIS
        db.openHelper.writableDatabase.execSQL("DELETE FROM $TABLE WHERE `timestamp` < ?", arrayOf<Any?>(before))
    }

    companion object {
        private const val TABLE = "table_report_data"
        /**
         * 7 × 24 × 60 × 60 × 1000 = 604,800,000 ms, seven days.
         */
        private const val EXPIRE_MILLIS = 7 * 24 * 60 * 60 * 1000L

        @JvmStatic
        fun getRequiredConverters(): List<Class<*>> = emptyList()
    }
}
