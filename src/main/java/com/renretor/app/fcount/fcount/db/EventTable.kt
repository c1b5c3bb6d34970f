/*
 * Keeps analytics events in the events table of FCountDatabase until they are uploaded. insert
 * stores one event, queryAll returns all of them in rowid order, and delete removes the uploaded
 * ones by unique id. Database errors are logged and swallowed, surfacing as null from queryAll and
 * false from delete.
 */
package com.renretor.app.fcount.fcount.db

import android.content.ContentValues
import android.database.SQLException
import android.database.sqlite.SQLiteDatabase
import com.zy16163.cloudphone.core.EventData
import com.zy16163.cloudphone.core.Logger2

/**
 * Events stored until they are uploaded, in the order they were saved.
 */
object EventTable {

    fun insert(event: EventData) {
        try {
            val values = ContentValues().apply {
                put("unique_id", event.uniqueId)
                put("app_key", event.appKey)
                put("event_name", event.eventName)
                put("params", event.eventParams)
                put("timestamp", event.timestamp)
            }
            // unique_id is the primary key, so storing an event twice replaces the earlier row
            // rather than adding a duplicate.
            FCountDatabase.db.insertWithOnConflict("events", null, values, SQLiteDatabase.CONFLICT_REPLACE)
        } catch (e: SQLException) {
            Logger2.w("FCount", "cannot store event ${event.eventName}", e)
        }
    }

    /** All stored events, oldest first; null if the table cannot be read. */
    fun queryAll(): List<EventData>? = try {
        // Columns are read back by index in this SELECT order, and ordering by rowid returns rows
        // oldest first.
        FCountDatabase.db.rawQuery(
            "SELECT unique_id, app_key, event_name, params, timestamp FROM events ORDER BY rowid",
            null
        ).use { c ->
            val events = ArrayList<EventData>(c.count)
            while (c.moveToNext()) {
                // timestamp is the only nullable column; an SQL NULL maps to a null timestamp
                // rather than 0.
                events += EventData(
                    uniqueId = c.getString(0),
                    appKey = c.getString(1),
                    eventName = c.getString(2),
                    eventParams = c.getString(3),
                    timestamp = if (c.isNull(4)) null else c.getLong(4),
                )
            }
            events
        }
    } catch (e: SQLException) {
        Logger2.w("FCount", "cannot read events", e)
        null
    }

    /** Deletes the events (by unique id) in one transaction; false if that failed. */
    fun delete(events: List<EventData>): Boolean {
        return try {
            val db = FCountDatabase.db
            // One transaction covers the batch. If any delete throws, setTransactionSuccessful is
            // skipped, endTransaction rolls all of them back, and the catch returns false.
            db.beginTransaction()
            try {
                for (event in events) {
                    db.delete("events", "unique_id = ?", arrayOf(event.uniqueId))
                }
                db.setTransactionSuccessful()
            } finally {
                db.endTransaction()
            }
            // An empty list commits nothing and still returns true, and ids not in the table
            // delete zero rows without error.
            true
        } catch (e: SQLException) {
            Logger2.w("FCount", "cannot delete events", e)
            false
        }
    }
}
