/*
 * Builds the SQLite open helper and the invalidation tracker for AppDatabase in the shape Room
 * expects. createOpenHelper wires a RoomOpenHelper delegate at version 1. Its hooks create Room's
 * bookkeeping table, pass create, open and destructive-migration events on to the registered
 * callbacks, and accept any schema. The same identity hash is written into that table and also
 * given to RoomOpenHelper as both of its hash arguments. createInvalidationTracker watches no
 * shadow or view tables, and clearAllTables only checkpoints and compacts the file.
 */
package com.brilatia.arya.model.db;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.Set;

/**
 * Room database at schema version 1 without tables of its own (AppDatabase declares no entities and no
 * DAO), written in the form Room generates, as the downloader's DownloadDatabase_Impl is.
 */
public final class AppDatabase_Impl extends AppDatabase {
  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    final RoomOpenHelper _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // room_master_table is Room's own record of the schema identity. IF NOT EXISTS makes a
        // repeated create harmless.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE keeps a single row under this id and overwrites any earlier hash
        // instead of adding a row.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '23fcc7a1cff7e13b8c4958dfd6c51c8e')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // There are no tables to drop, so a destructive migration only notifies callbacks.
        // mCallbacks may be null when no callbacks were registered.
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
        // The database is stored before the tracker starts and the callbacks run, so both see an
        // open database on this instance.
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
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // Always reports the schema as valid, since with no entities there is nothing to compare.
        return new RoomOpenHelper.ValidationResult(true, null);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }
    }, "23fcc7a1cff7e13b8c4958dfd6c51c8e", "23fcc7a1cff7e13b8c4958dfd6c51c8e");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
            .name(configuration.name)
            .callback(_openCallback)
            .build();
    // The factory in the configuration decides which concrete SQLite helper is used; only the name
    // and the callback are set here.
    return configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables);
  }

  @Override
  public void clearAllTables() {
    // Throws when called on the main thread.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    // A full WAL checkpoint writes pending pages into the main file first. The cursor is closed at
    // once because its rows are not needed.
    _db.query("PRAGMA wal_checkpoint(FULL)").close();
    // SQLite cannot run VACUUM inside a transaction, so the step is skipped there.
    if (!_db.inTransaction()) {
      _db.execSQL("VACUUM");
    }
  }
}
