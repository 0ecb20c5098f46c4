/*
 * Backs the download database with one SQLite table of download tasks. It creates, drops and
 * validates that table's schema, tells registered callbacks about create, open and
 * destructive-migration events, and hands out one shared DAO. createOpenHelper wraps a schema
 * delegate in a RoomOpenHelper that the configured factory uses as its open callback, so table
 * creation, validation and onOpen run when the file is opened. createInvalidationTracker watches
 * only DownloadTaskTable. clearAllTables and the DAO both work through this same database object,
 * whose connection onOpen stores.
 */
package com.synetix.components.ultradownloader.db;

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
   * Created lazily by getDownloadTaskDao. It is volatile so that a thread seeing it non-null
   * outside the lock also sees the fully built DAO.
   */
  private volatile DownloadDao daoInstance;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Version 6 is the schema version Room compares with the file's stored version to decide
    // whether migrations run. The first trailing string is the same value that createAllTables
    // inserts into room_master_table.
    final RoomOpenHelper openHelper = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(6) {
      @Override
      public void createAllTables(SupportSQLiteDatabase db) {
        // _id is both the primary key and covered by a unique index. onValidateSchema expects
        // exactly these columns, types, nullability and that index, so a change here must be
        // mirrored there.
        db.execSQL("CREATE TABLE IF NOT EXISTS `DownloadTaskTable` (`_id` TEXT NOT NULL, `_absolute_path` TEXT NOT NULL, `_download_task_status` INTEGER NOT NULL, `_extras` TEXT, `_create_date` INTEGER NOT NULL, `_current_offset` INTEGER NOT NULL, `_total_length` INTEGER NOT NULL, `_show_notification` INTEGER NOT NULL, `_notification_title` TEXT NOT NULL, `_headers` TEXT, `_notification_intent` TEXT, `_notification_id` INTEGER NOT NULL, `_fixed_fileName` TEXT NOT NULL, `_asset_json` TEXT, `_torrent_byte` BLOB, PRIMARY KEY(`_id`))");
        db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_DownloadTaskTable__id` ON `DownloadTaskTable` (`_id`)");
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE keeps a single row for this id, so running creation again doesn't
        // duplicate it.
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'adec0f55a40f7f1abe77c412bf56890f')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS `DownloadTaskTable`");
        // Callbacks are told only after the table is gone. A null list means none were registered,
        // and the loop is skipped.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(db);
          }
        }
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase db) {
        // The connection is stored before the invalidation tracker and callbacks run, so anything
        // they call through this database object already sees the open file.
        mDatabase = db;
        internalInitInvalidationTracker(db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase db) {
        // Runs before migration steps and drops any FTS sync triggers, so migrations start without
        // them.
        DBUtil.dropFtsSyncTriggers(db);
      }

      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase db) {
        // Builds the expected table from the entity definition. The Column arguments are name, SQL
        // type, not-null flag, primary-key position and default value. The primary-key position is
        // 1 only for _id and 0 for every other column, and no column has a default. The not-null
        // flag is false exactly for the columns createAllTables declares without NOT NULL.
        final HashMap<String, TableInfo.Column> _columnsDownloadTaskTable = new HashMap<String, TableInfo.Column>(15);
        _columnsDownloadTaskTable.put("_id", new TableInfo.Column("_id", "TEXT", true, 1, null, 1));
        _columnsDownloadTaskTable.put("_absolute_path", new TableInfo.Column("_absolute_path", "TEXT", true, 0, null, 1));
        _columnsDownloadTaskTable.put("_download_task_status", new TableInfo.Column("_download_task_status", "INTEGER", true, 0, null, 1));
        _columnsDownloadTaskTable.put("_extras", new TableInfo.Column("_extras", "TEXT", false, 0, null, 1));
        _columnsDownloadTaskTable.put("_create_date", new TableInfo.Column("_create_date", "INTEGER", true, 0, null, 1));
        _columnsDownloadTaskTable.put("_current_offset", new TableInfo.Column("_current_offset", "INTEGER", true, 0, null, 1));
        _columnsDownloadTaskTable.put("_total_length", new TableInfo.Column("_total_length", "INTEGER", true, 0, null, 1));
        _columnsDownloadTaskTable.put("_show_notification", new TableInfo.Column("_show_notification", "INTEGER", true, 0, null, 1));
        _columnsDownloadTaskTable.put("_notification_title", new TableInfo.Column("_notification_title", "TEXT", true, 0, null, 1));
        _columnsDownloadTaskTable.put("_headers", new TableInfo.Column("_headers", "TEXT", false, 0, null, 1));
        _columnsDownloadTaskTable.put("_notification_intent", new TableInfo.Column("_notification_intent", "TEXT", false, 0, null, 1));
        _columnsDownloadTaskTable.put("_notification_id", new TableInfo.Column("_notification_id", "INTEGER", true, 0, null, 1));
        _columnsDownloadTaskTable.put("_fixed_fileName", new TableInfo.Column("_fixed_fileName", "TEXT", true, 0, null, 1));
        _columnsDownloadTaskTable.put("_asset_json", new TableInfo.Column("_asset_json", "TEXT", false, 0, null, 1));
        _columnsDownloadTaskTable.put("_torrent_byte", new TableInfo.Column("_torrent_byte", "BLOB", false, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysDownloadTaskTable = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesDownloadTaskTable = new HashSet<TableInfo.Index>(1);
        _indicesDownloadTaskTable.add(new TableInfo.Index("index_DownloadTaskTable__id", true, Arrays.asList("_id")));
        final TableInfo _infoDownloadTaskTable = new TableInfo("DownloadTaskTable", _columnsDownloadTaskTable, _foreignKeysDownloadTaskTable, _indicesDownloadTaskTable);
        // Reads the actual columns, foreign keys and indices from the file. equals compares all of
        // them, so a missing or extra index also fails validation.
        final TableInfo _existingDownloadTaskTable = TableInfo.read(db, "DownloadTaskTable");
        if (! _infoDownloadTaskTable.equals(_existingDownloadTaskTable)) {
          // A false result makes the open helper reject the database. The message prints both
          // descriptions so the differing column or index can be spotted.
          return new RoomOpenHelper.ValidationResult(false, "DownloadTaskTable(com.synetix.components.ultradownloader.db.DownloadTask).\n"
                  + " Expected:\n" + _infoDownloadTaskTable + "\n"
                  + " Found:\n" + _existingDownloadTaskTable);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase db) {
      }
    }, "adec0f55a40f7f1abe77c412bf56890f", "9ff665427a4f7e8c9302d7b9060b1c38");
    // The RoomOpenHelper is registered as the callback, so the factory-built helper calls back
    // into the delegate above on create, upgrade and open.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context).name(configuration.name).callback(openHelper).build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Both maps are empty because the schema has no FTS shadow tables and no views, leaving only
    // DownloadTaskTable tracked.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "DownloadTaskTable");
  }

  @Override
  public void clearAllTables() {
    // This blocking delete is refused on the main thread. If the DELETE throws,
    // setTransactionSuccessful is skipped and endTransaction in the finally block rolls it back.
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
  public DownloadDao getDownloadTaskDao() {
    // The fast path avoids locking once the DAO exists. The second null check inside the lock
    // stops two threads that both saw null from building two DAOs.
    if (daoInstance != null) {
      return daoInstance;
    } else {
      synchronized(this) {
        if(daoInstance == null) {
          daoInstance = new DownloadTaskDao_Impl(this);
        }
        return daoInstance;
      }
    }
  }
}
