/*
 * Defines the Room database for download tasks. It builds the SQLite open helper whose delegate
 * creates, drops, validates and opens the single DownloadTaskTable at schema version 7, and it
 * lazily hands out one shared DAO. Room drives the flow: createOpenHelper builds the helper, and
 * the delegate's callbacks run as the database is created, migrated or opened. onOpen stores the
 * database and initialises the invalidation tracker that createInvalidationTracker built.
 * clearAllTables and getTaskDao both work through that open helper and this instance.
 */
package com.synetix.components.downloader.db;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public final class DownloadDatabase_Impl extends DownloadDatabase {
  /**
   * Cached DAO. It is volatile so that the unlocked null check in getTaskDao sees an instance
   * fully published by another thread.
   */
  private volatile DownloadTaskDao downloadDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Version 7 and the two hash strings passed after the delegate let RoomOpenHelper tell whether
    // the stored schema matches this code.
    final RoomOpenHelper _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(7) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // _id is the text primary key, and _extras, _headers and _notification_intent are the only
        // nullable columns. This column list must stay in step with the expected columns in
        // onValidateSchema, or validation fails on open.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `DownloadTaskTable` (`_id` TEXT NOT NULL, `_url` TEXT NOT NULL, `_absolute_path` TEXT NOT NULL, `_download_task_status` INTEGER NOT NULL, `_extras` TEXT, `_date` INTEGER NOT NULL, `_current_offset` INTEGER NOT NULL, `_total_length` INTEGER NOT NULL, `_show_notification` INTEGER NOT NULL, `_notification_title` TEXT NOT NULL, `_headers` TEXT, `_notification_intent` TEXT, `_notification_id` INTEGER NOT NULL, `_temp_fileName` TEXT NOT NULL, PRIMARY KEY(`_id`))");
        // Unique index on the key column. onValidateSchema expects it under this exact name, so
        // renaming it here alone breaks validation.
        _db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_DownloadTaskTable__id` ON `DownloadTaskTable` (`_id`)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Row 42 records the identity hash, whose literal matches the first hash string passed to
        // RoomOpenHelper below.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'e17c3afcb39f045e86bb279bd8fc48dc')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `DownloadTaskTable`");
        // mCallbacks may be null when none were registered, hence the guard. Each registered
        // callback is told that the table was dropped.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The database is stored before the tracker is initialised and before callbacks run, so
        // both see it already assigned.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        // Runs before any migration to drop FTS sync triggers that may exist in the database.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // Expected shape of DownloadTaskTable. Each column gives its type, not-null flag and
        // primary key position, so _id at position 1 is the sole key column and every other column
        // uses 0.
        final HashMap<String, TableInfo.Column> _columnsDownloadTaskTable = new HashMap<String, TableInfo.Column>(14);
        _columnsDownloadTaskTable.put("_id", new TableInfo.Column("_id", "TEXT", true, 1, null, 1));
        _columnsDownloadTaskTable.put("_url", new TableInfo.Column("_url", "TEXT", true, 0, null, 1));
        _columnsDownloadTaskTable.put("_absolute_path", new TableInfo.Column("_absolute_path", "TEXT", true, 0, null, 1));
        _columnsDownloadTaskTable.put("_download_task_status", new TableInfo.Column("_download_task_status", "INTEGER", true, 0, null, 1));
        _columnsDownloadTaskTable.put("_extras", new TableInfo.Column("_extras", "TEXT", false, 0, null, 1));
        _columnsDownloadTaskTable.put("_date", new TableInfo.Column("_date", "INTEGER", true, 0, null, 1));
        _columnsDownloadTaskTable.put("_current_offset", new TableInfo.Column("_current_offset", "INTEGER", true, 0, null, 1));
        _columnsDownloadTaskTable.put("_total_length", new TableInfo.Column("_total_length", "INTEGER", true, 0, null, 1));
        _columnsDownloadTaskTable.put("_show_notification", new TableInfo.Column("_show_notification", "INTEGER", true, 0, null, 1));
        _columnsDownloadTaskTable.put("_notification_title", new TableInfo.Column("_notification_title", "TEXT", true, 0, null, 1));
        _columnsDownloadTaskTable.put("_headers", new TableInfo.Column("_headers", "TEXT", false, 0, null, 1));
        _columnsDownloadTaskTable.put("_notification_intent", new TableInfo.Column("_notification_intent", "TEXT", false, 0, null, 1));
        _columnsDownloadTaskTable.put("_notification_id", new TableInfo.Column("_notification_id", "INTEGER", true, 0, null, 1));
        _columnsDownloadTaskTable.put("_temp_fileName", new TableInfo.Column("_temp_fileName", "TEXT", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysDownloadTaskTable = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesDownloadTaskTable = new HashSet<TableInfo.Index>(1);
        _indicesDownloadTaskTable.add(new TableInfo.Index("index_DownloadTaskTable__id", true, Arrays.asList("_id")));
        final TableInfo _infoDownloadTaskTable = new TableInfo("DownloadTaskTable", _columnsDownloadTaskTable, _foreignKeysDownloadTaskTable, _indicesDownloadTaskTable);
        // Reads the live table's columns, foreign keys and indices and compares them with the
        // expected ones. Any difference, such as a changed nullability, fails validation.
        final TableInfo _existingDownloadTaskTable = TableInfo.read(_db, "DownloadTaskTable");
        if (! _infoDownloadTaskTable.equals(_existingDownloadTaskTable)) {
          // The message prints both descriptions so that a mismatch can be found by comparing
          // Expected with Found.
          return new RoomOpenHelper.ValidationResult(false, "DownloadTaskTable(com.synetix.components.downloader.db.DownloadTask).\n"
                  + " Expected:\n" + _infoDownloadTaskTable + "\n"
                  + " Found:\n" + _existingDownloadTaskTable);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }
    }, "e17c3afcb39f045e86bb279bd8fc48dc", "3548963804e00fb4fb9ba23ef7c5398d");
    // Wires the open callback into a helper configuration using the context and name from Room's
    // configuration. The factory in that configuration then creates the concrete helper.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
            .name(configuration.name)
            .callback(_openCallback)
            .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // No shadow tables or views exist, so both maps are empty and only DownloadTaskTable is
    // observed for changes.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "DownloadTaskTable");
  }

  @Override
  public void clearAllTables() {
    // Refuses to run on the main thread. The delete commits only after setTransactionSuccessful,
    // and endTransaction in finally closes the transaction even if the delete throws.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `DownloadTaskTable`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
    }
  }

  @Override
  public DownloadTaskDao getTaskDao() {
    // Double-checked locking. The fast path returns the cached DAO without locking, and the second
    // check under the lock stops two threads from each creating one.
    if (downloadDao != null) {
      return downloadDao;
    } else {
      synchronized(this) {
        if(downloadDao == null) {
          downloadDao = new DownloadTaskDao_Impl(this);
        }
        return downloadDao;
      }
    }
  }
}
