/*
 * Reads and writes name-value rows of the config table in FCountDatabase. The install id lives
 * under "install_id", and a project's config JSON lives under "project_config:" plus its app key.
 * Failures are logged; reads then return null and writes are skipped.
 */
package com.renretor.app.fcount.fcount.db

import android.content.ContentValues
import android.database.SQLException
import android.database.sqlite.SQLiteDatabase
import com.zy16163.cloudphone.core.Logger2

/**
 * Named values of the SDK: the installation id and project configs by app key. A database error
 * reads as "no value".
 */
object ConfigTable {
    private const val INSTALL_ID = "install_id"
    private const val PROJECT_CONFIG = "project_config:"

    /**
     * For example, app key "abc" reads the row named "project_config:abc".
     */
    fun getConfigJson(appKey: String): String? = get(PROJECT_CONFIG + appKey)

    fun getInstallId(): String? = get(INSTALL_ID)

    fun saveInstallId(id: String) {
        try {
            val values = ContentValues().apply {
                put("name", INSTALL_ID)
                put("value", id)
            }
            // name is the primary key, so REPLACE overwrites an earlier install id instead of
            // failing.
            FCountDatabase.db.insertWithOnConflict("config", null, values, SQLiteDatabase.CONFLICT_REPLACE)
        } catch (e: SQLException) {
            Logger2.w("FCount", "cannot save install id", e)
        }
    }

    private fun get(name: String): String? = try {
        FCountDatabase.db.rawQuery("SELECT value FROM config WHERE name = ?", arrayOf(name)).use {
            // name is unique, so at most one row matches; no row gives null.
            if (it.moveToFirst()) it.getString(0) else null
        }
    } catch (e: SQLException) {
        Logger2.w("FCount", "cannot read config $name", e)
        null
    }
}
