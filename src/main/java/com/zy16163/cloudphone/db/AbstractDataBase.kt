/*
 * Room database base class adding a volatile initialized flag and a required name.
 */
package com.zy16163.cloudphone.db

import androidx.room.RoomDatabase

abstract class AbstractDataBase : RoomDatabase() {
    @Volatile
    protected var isInitialized: Boolean = false

    abstract val databaseName: String
}
