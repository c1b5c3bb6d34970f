/*
 * Resolves database file paths under the app's databases directory. It also keeps every opened
 * Room database in an insertion-ordered set, guarded by the object's lock.
 */
package com.zy16163.cloudphone.core

import androidx.room.RoomDatabase

/**
 * 应用数据库的存放位置，以及已打开的数据库。
 */
object DatabaseManager {
    private val opened = LinkedHashSet<RoomDatabase>()

    /** 数据库文件的完整路径（应用的 databases 目录下）。 */
    @JvmStatic
    fun getDbPath(name: String): String = MainThreadDispatcher.getApplication().getDatabasePath(name).path

    @JvmStatic
    @Synchronized
    fun onDatabaseOpened(db: RoomDatabase) {
        // The set ignores a repeat, so the logged total counts distinct database objects.
        opened.add(db)
        Logger2.info("DatabaseManager", "database opened: ${db.openHelper.databaseName}, total ${opened.size}")
    }
}
