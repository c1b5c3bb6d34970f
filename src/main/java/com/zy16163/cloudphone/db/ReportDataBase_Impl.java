/*
 * Defines the Room database that stores report rows in a single table, `table_report_data`, with
 * columns type, level, data, id and timestamp, plus indexes on type and level. At open time,
 * Room's open helper calls the delegate built in createOpenHelper to create the schema, validate
 * it against the expected TableInfo, and run registered callbacks. onOpen must store the database
 * and start the invalidation tracker before other code relies on them. The DAO is created lazily
 * and shared per database instance, and clearAllTables empties the table outside the main thread.
 */
package com.zy16163.cloudphone.db;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.migration.Migration;
import com.zy16163.cloudphone.core.ReportDao;
import com.zy16163.cloudphone.core.ReportDaoImpl;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;
import androidx.room.util.TableInfo;
import androidx.room.migration.AutoMigrationSpec;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@SuppressWarnings("all")
public final class ReportDataBase_Impl extends ReportDataBase {
  /**
   * Volatile so that the unlocked read in getReportDao sees a fully constructed DAO that another
   * thread published inside the synchronized block.
   */
  private volatile ReportDao reportDao;

  @Override
  public ReportDao getReportDao() {
    // Double-checked locking: the fast path skips the lock once the DAO exists, and the second
    // null check under the lock stops two racing threads from each building their own
    // ReportDaoImpl.
    if (reportDao != null) {
      return reportDao;
    } else {
      synchronized(this) {
        if(reportDao == null) {
          reportDao = new ReportDaoImpl(this);
        }
        return reportDao;
      }
    }
  }

  @Override
  public void clearAllTables() {
    // Fails fast on the main thread, because the delete and VACUUM below block on disk I/O.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `table_report_data`");
      super.setTransactionSuccessful();
    } finally {
      // The transaction is ended in finally so that a failed DELETE still releases it; without
      // setTransactionSuccessful having run, the delete is rolled back.
      super.endTransaction();
      // A full WAL checkpoint writes the journaled changes back into the main file so that VACUUM
      // can then shrink it; the returned cursor is closed at once because only the side effect
      // matters.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // SQLite refuses VACUUM inside a transaction, so it is skipped while an outer transaction is
      // still open on this connection.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Both maps are empty because the schema has no FTS shadow tables and no views; only
    // `table_report_data` is watched for changes.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "table_report_data");
  }

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Schema version 1. The first hash passed after the delegate matches the value written into
    // room_master_table, and the open helper compares the two to detect a schema that changed
    // without a migration.
    final RoomOpenHelper _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS `table_report_data` (`type` INTEGER NOT NULL, `level` INTEGER NOT NULL, `data` TEXT, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `timestamp` INTEGER NOT NULL)");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_table_report_data_type` ON `table_report_data` (`type`)");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_table_report_data_level` ON `table_report_data` (`level`)");
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Row id 42 is the fixed slot where the identity hash is kept; INSERT OR REPLACE
        // overwrites it instead of adding a second row.
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '92d47de5a81edb2334de5044942d2773')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS `table_report_data`");
        // Registered callbacks are told about a destructive migration only after the table is
        // gone, so they see an empty schema.
        if (ReportDataBase_Impl.this.mCallbacks != null) {
          int _size = ReportDataBase_Impl.this.mCallbacks.size();
          for (int _i = 0; _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(db);
          }
        }
      }

      @Override
      public void onCreate(SupportSQLiteDatabase db) {
        if (ReportDataBase_Impl.this.mCallbacks != null) {
          int _size = ReportDataBase_Impl.this.mCallbacks.size();
          for (int _i = 0; _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase db) {
        // mDatabase and the invalidation tracker are set up before the user callbacks run, so a
        // callback that queries or observes the database finds them ready.
        ReportDataBase_Impl.this.mDatabase = db;
        ReportDataBase_Impl.this.internalInitInvalidationTracker(db);
        if (ReportDataBase_Impl.this.mCallbacks != null) {
          int _size = ReportDataBase_Impl.this.mCallbacks.size();
          for (int _i = 0; _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(db);
          }
        }
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase db) {
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase db) {
        // Stale FTS sync triggers are removed before any migration touches tables; with no FTS
        // tables here, nothing is expected to match.
        DBUtil.dropFtsSyncTriggers(db);
      }

      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase db) {
        final HashMap<String, TableInfo.Column> _columnsTableReportData = new HashMap<String, TableInfo.Column>(5);
        // TableInfo.Column arguments are name, affinity, notNull, primary-key position (0 means
        // not part of the key), default value, and created-from; only id has position 1, matching
        // its PRIMARY KEY.
        _columnsTableReportData.put("type", new TableInfo.Column("type", "INTEGER", true, 0, null, 1));
        _columnsTableReportData.put("level", new TableInfo.Column("level", "INTEGER", true, 0, null, 1));
        _columnsTableReportData.put("data", new TableInfo.Column("data", "TEXT", false, 0, null, 1));
        _columnsTableReportData.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        _columnsTableReportData.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTableReportData = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTableReportData = new HashSet<TableInfo.Index>(2);
        _indicesTableReportData.add(new TableInfo.Index("index_table_report_data_type", false, Arrays.asList("type"), Arrays.asList("ASC")));
        _indicesTableReportData.add(new TableInfo.Index("index_table_report_data_level", false, Arrays.asList("level"), Arrays.asList("ASC")));
        final TableInfo _infoTableReportData = new TableInfo("table_report_data", _columnsTableReportData, _foreignKeysTableReportData, _indicesTableReportData);
        // The live table is read back from SQLite metadata and compared as a whole, so any
        // difference in columns, nullability, key or indexes fails validation.
        final TableInfo _existingTableReportData = TableInfo.read(db, "table_report_data");
        if (! _infoTableReportData.equals(_existingTableReportData)) {
          // A false result carries the expected and found layouts, which Room reports when it
          // rejects the opened database.
          return new RoomOpenHelper.ValidationResult(false, "table_report_data(com.zy16163.cloudphone.plugin.report.db.ReportData).\n"
                  + " Expected:\n" + _infoTableReportData + "\n"
                  + " Found:\n" + _existingTableReportData);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "92d47de5a81edb2334de5044942d2773", "3b4d22171535ebdbe7743355cfbdb7b1");
    // The wrapper helper is created through the configured factory, so the SQLite implementation
    // comes from the DatabaseConfiguration rather than being fixed here.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context).name(configuration.name).callback(_openCallback).build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    // Each DAO class is mapped to the type converters it needs, so Room can check that they were
    // supplied when the database was built.
    _typeConvertersMap.put(ReportDao.class, ReportDaoImpl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  public List<Migration> getAutoMigrations(
      final Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
    // There are no auto-migrations, so upgrades depend only on manually added Migration objects.
    return Arrays.asList();
  }

  @Override
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }
}
