/*
 * Opens a private SharedPreferences file of the given name at construction and keeps the record
 * limit.
 */
package com.zy16163.cloudphone.core

import android.content.Context

/**
 * 基于SharedPreferences的缓存
 */
class PreferenceCache(name: String, maxRecord: Int) {

    private val maxRecords = maxRecord
    private val preferences =
        MainThreadDispatcher.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE)

}
