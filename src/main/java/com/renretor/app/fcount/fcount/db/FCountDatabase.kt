/*
 * Opens fcount.db through a lazily created SQLiteOpenHelper bound to the application context. Both
 * tables are created on first open at schema version 1, and every access goes through the helper's
 * writable database.
 */
package com.renretor.app.fcount.fcount.db

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.zy16163.cloudphone.core.MainThreadDispatcher

/**
 * The SDK's SQLite database "fcount.db": table config (name -> value) and table events (stored
 * events waiting for upload).
 */
internal object FCountDatabase {

    private val helper by lazy { Helper(MainThreadDispatcher.getApplication()) }

    /**
     * SQLiteOpenHelper keeps the opened database, so only the first access opens or creates the
     * file, on whichever thread makes it.
     */
    val db: SQLiteDatabase
        get() = helper.writableDatabase

    private class Helper(context: Context) : SQLiteOpenHelper(context, "fcount.db", null, 1) {
        override fun onCreate(db: SQLiteDatabase) {
            db.execSQL("CREATE TABLE config (name TEXT PRIMARY KEY, value TEXT NOT NULL)")
            db.execSQL(
                "CREATE TABLE events (unique_id TEXT PRIMARY KEY, app_key TEXT NOT NULL, " +
                    "event_name TEXT NOT NULL, params TEXT NOT NULL, timestamp INTEGER)"
            )
        }

        override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}
    }
}
