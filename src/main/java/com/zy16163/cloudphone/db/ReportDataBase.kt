/*
 * Keeps one process-wide Room database for reports, built lazily by getInstance under a class
 * lock. The build takes its file path from DatabaseManager, allows main-thread queries and runs
 * queries on the IO pool. It drops data on a downgrade, and on a missing upgrade migration outside
 * debug builds. After each build, a background task deletes expired reports. The open callback
 * logs each open and then, on the main thread, hands the stored instance to DatabaseManager.
 */
package com.zy16163.cloudphone.db

import android.content.Context
import androidx.room.RoomDatabase

import com.zy16163.cloudphone.core.DatabaseManager
import androidx.room.migration.Migration as DbMigration
import com.zy16163.cloudphone.core.Logger2
import com.zy16163.cloudphone.core.MainThreadDispatcher
import com.zy16163.cloudphone.core.ReportStorage
import androidx.room.Room as RoomBuilderFactory
import androidx.sqlite.db.SupportSQLiteDatabase
import com.zy16163.cloudphone.core.ThreadPools

abstract class ReportDataBase : AbstractDataBase(), ReportStorage {
    /**
     * Same string as the key passed to DatabaseManager.getDbPath in buildDatabase.
     */
    override val databaseName: String
        get() = "loghub_report"

    companion object {
        fun getInstance(context: Context): ReportDataBase? {
            synchronized(ReportDataBase::class) {
                // Rebuilds when there is no instance or its flag is cleared; buildDatabase sets
                // the flag before returning, so once built the instance is reused.
                if (instance == null || !instance!!.isInitialized) {
                    // No migrations are supplied, so a schema version change is handled only by
                    // the fallbacks set in buildDatabase.
                    val migrations: Array<DbMigration> = arrayOf()
                    val database = buildDatabase(context, migrations)
                    instance = database
                    // Expired reports are deleted off the calling thread; instance is already
                    // assigned before this task is queued.
                    ThreadPools.execute2({
                        flushWhenReady(database)
                    }, null)
                }
            }
            return instance
        }

        private fun buildDatabase(context: Context, allMigrations: Array<DbMigration>): ReportDataBase {
            val reportDBPath = DatabaseManager.getDbPath("loghub_report")
            val builder = RoomBuilderFactory.databaseBuilder(
                context.applicationContext,
                ReportDataBase::class.java,
                reportDBPath
            )
            builder.addCallback(OpenCallback())
            builder.allowMainThreadQueries()
            builder.setQueryExecutor(ThreadPools.getIoPool())
            builder.addMigrations(*allMigrations)
            builder.fallbackToDestructiveMigrationOnDowngrade()
            // Only non-debug builds wipe and recreate the database when an upgrade migration is
            // missing.
            val asBuild = MainThreadDispatcher.getAppComponent()
            if (!asBuild.isDebug()) {
                builder.fallbackToDestructiveMigration()
            }
            val instance: ReportDataBase = builder.build()
            // Set before returning so that getInstance and flushWhenReady treat this database as
            // usable.
            instance.isInitialized = true
            Logger2.info(
                ReportDataBase::class.java.simpleName,
                "create reportDBPath: $reportDBPath ,instance:$instance"
            )
            return instance
        }

        /**
         * Assigned under the class lock in getInstance; OpenCallback.onOpen reads it to find the
         * database being opened.
         */
        private var instance: ReportDataBase? = null

        private fun flushWhenReady(ins: ReportDataBase) {
            // Cleanup is skipped when the flag is unset.
            if (!ins.isInitialized) {
                return
            }
            ins.getReportDao().deleteExpired()
        }

        /**
         * Registered on every built database: Room calls onCreate when the file is first created,
         * onDestructiveMigration when a fallback drops the data, and onOpen on each open.
         */
        class OpenCallback : RoomDatabase.Callback() {
            override fun onCreate(db: SupportSQLiteDatabase) {
                super.onCreate(db)
                Logger2.info(
                    ReportDataBase::class.java.simpleName,
                    "onCreate ${db.path}"
                )
            }

            override fun onDestructiveMigration(db: SupportSQLiteDatabase) {
                super.onDestructiveMigration(db)
                Logger2.info(
                    ReportDataBase::class.java.simpleName,
                    "onDestructiveMigration ${db.path}"
                )
            }

            private fun postOpenRefresh(ins: ReportDataBase) {
                DatabaseManager.onDatabaseOpened(ins)
            }

            override fun onOpen(db: SupportSQLiteDatabase) {
                super.onOpen(db)
                Logger2.info(
                    ReportDataBase::class.java.simpleName,
                    "onOpen ${db.path} ${instance}"
                )
                val ce = MainThreadDispatcher.getAppComponent()
                // In debug builds an open with no stored instance throws; otherwise the refresh is
                // just skipped.
                if (ce.isDebug() && instance == null) {
                    throw IllegalArgumentException("INSTANCE is null,please check your code!")
                }
                val ren = instance ?: return
                // Posted to the main handler, so DatabaseManager.onDatabaseOpened runs on the main
                // thread after onOpen has returned.
                MainThreadDispatcher.getMainHandler().post { postOpenRefresh(ren) }
            }
        }
    }
}
