/*
 * Data access for download tasks. Writes go through two statement adapters built once in the
 * constructor, and each write call runs inside its own transaction. The read maps every row of the
 * table back into a new DownloadTask. Column values that are not plain strings or numbers pass
 * through one DataConverter instance in both directions, so each read conversion must undo the
 * matching write conversion. Otherwise a task saved and loaded again comes back changed.
 */
package com.synetix.components.downloader.db;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.synetix.components.downloader.db.converter.DataConverter;

import java.util.ArrayList;
import java.util.List;

/**
 * DAO over DownloadTaskTable. DataConverter maps status, dates, maps and intents to and from
 * column values.
 */
public final class DownloadTaskDao_Impl implements DownloadTaskDao {
  /**
   * The adapters compile their statements against this same database.
   */
  private final RoomDatabase database;

  /**
   * Compiles one INSERT statement and reuses it for every task in a list.
   */
  private final EntityInsertionAdapter<DownloadTask> insertAdapter;
  private final DataConverter converters;

  /**
   * Used for deletion only, although the adapter type also serves updates.
   */
  private final EntityDeletionOrUpdateAdapter<DownloadTask> deleteAdapter;

  public DownloadTaskDao_Impl(RoomDatabase db) {
    // One converter instance serves every row, on both the write and the read side.
    this.converters = new DataConverter();
    this.database = db;
    // Room calls createQuery to compile the statement, then calls bind for each entity before
    // running it.
    this.insertAdapter = new EntityInsertionAdapter<DownloadTask>(db) {
      @Override
      public String createQuery() {
        // A row with an existing _id is replaced, not rejected. The placeholder order fixes bind
        // indices 1 to 14 below.
        return "INSERT OR REPLACE INTO `DownloadTaskTable` (`_id`,`_url`,`_absolute_path`,`_download_task_status`,`_extras`,`_date`,`_current_offset`,`_total_length`,`_show_notification`,`_notification_title`,`_headers`,`_notification_intent`,`_notification_id`,`_temp_fileName`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      // Nullable strings bind NULL when absent. Numbers and converted values always bind a value.
      @Override
      public void bind(SupportSQLiteStatement stmt, DownloadTask value) {
        // A null id binds NULL. The NOT NULL primary key then rejects the row, and the insert
        // fails.
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getId());
        }
        if (value.getUrl() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getUrl());
        }
        if (value.getAbsolutePath() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getAbsolutePath());
        }
        // The int written here is read back through toTaskStatus, so the two converter methods
        // must stay inverse.
        stmt.bindLong(4, converters.statusToInt(
                value.getDownloadTaskStatus()));
        // A null JSON result is stored as NULL, which _extras allows. Headers use the same
        // converter below.
        final String _tmp = converters.extrasToJson(value.getExtras());
        if (_tmp == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, _tmp);
        }
        // _date is NOT NULL, so the date is always stored as a long and read back through toDate.
        stmt.bindLong(6, converters.dateToMillis(value.getDate()));
        // _current_offset holds the downloaded size and _total_length the total. The column names
        // differ from the getters, and the read below uses the same pairing.
        stmt.bindLong(7, value.getDownloadedSize());
        stmt.bindLong(8, value.getTotalSize());
        // The flag is stored as an int, and the read side turns that int back with isZero on the
        // same column.
        stmt.bindLong(9, converters.booleanToInt(value.getShowNotification()));
        if (value.getNotificationTitle() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getNotificationTitle());
        }
        final String _tmp_1 = converters.extrasToJson(value.getHeaders());
        if (_tmp_1 == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, _tmp_1);
        }
        // The intent is stored as a URI string and rebuilt by parseIntent when the row is read.
        final String _tmp_2 = converters.intentToUri(value.getNotificationIntent());
        if (_tmp_2 == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, _tmp_2);
        }
        // The service derives this id from the same hash as the task id.
        stmt.bindLong(13, value.getNotificationId());
        if (value.getTempFileName() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getTempFileName());
        }
      }
    };

    // Room's deletion adapter. handleMultiple below binds and runs this statement once per task.
    this.deleteAdapter = new EntityDeletionOrUpdateAdapter<DownloadTask>(db) {
      @Override
      public String createQuery() {
        // Rows are matched on _id alone. Every other field of the passed task is ignored.
        return "DELETE FROM `DownloadTaskTable` WHERE `_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DownloadTask value) {
        // A null id matches no row, because a comparison with NULL is never true in SQL.
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getId());
        }
      }
    };
  }

  @Override
  public void insertTasks(List<DownloadTask> download) {
    // Room's guard that this blocking call is not made inside a coroutine transaction.
    database.assertNotSuspendingTransaction();
    database.beginTransaction();
    try {
      // The whole list is written in one transaction. If one insert throws,
      // setTransactionSuccessful is skipped and the entire list is rolled back.
      insertAdapter.insert(download);
      database.setTransactionSuccessful();
    } finally {
      // Always ends the transaction, and commits only when it was marked successful.
      database.endTransaction();
    }
  }

  @Override
  public void deleteTasks(List<DownloadTask> download) {
    database.assertNotSuspendingTransaction();
    database.beginTransaction();
    try {
      // Ids not in the table change nothing. A duplicate id in the list deletes once and then
      // matches no row.
      deleteAdapter.handleMultiple(download);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public List<DownloadTask> getAllTasks() {
    // There is no ORDER BY, so rows come back in whatever order SQLite returns them.
    final String _sql = "SELECT * FROM DownloadTaskTable";
    // The query has no arguments. The pooled statement is returned in the finally block.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    database.assertNotSuspendingTransaction();
    // false asks for no in-memory copy of the cursor, and null means no cancellation signal.
    final Cursor _cursor = DBUtil.query(database, _statement, false, null);
    try {
      // Indices are looked up by name, so the column order of SELECT * does not matter. A missing
      // column throws here, before any row is read.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "_url");
      final int _cursorIndexOfAbsolutePath = CursorUtil.getColumnIndexOrThrow(_cursor, "_absolute_path");
      final int _cursorIndexOfDownloadTaskStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "_download_task_status");
      final int _cursorIndexOfExtras = CursorUtil.getColumnIndexOrThrow(_cursor, "_extras");
      final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "_date");
      final int _cursorIndexOfDownloadedSize = CursorUtil.getColumnIndexOrThrow(_cursor, "_current_offset");
      final int _cursorIndexOfTotalSize = CursorUtil.getColumnIndexOrThrow(_cursor, "_total_length");
      final int _cursorIndexOfShowNotification = CursorUtil.getColumnIndexOrThrow(_cursor, "_show_notification");
      final int _cursorIndexOfNotificationTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "_notification_title");
      final int _cursorIndexOfHeaders = CursorUtil.getColumnIndexOrThrow(_cursor, "_headers");
      final int _cursorIndexOfNotificationIntent = CursorUtil.getColumnIndexOrThrow(_cursor, "_notification_intent");
      final int _cursorIndexOfNotificationId = CursorUtil.getColumnIndexOrThrow(_cursor, "_notification_id");
      final int _cursorIndexOfTempFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "_temp_fileName");
      // Sized from the row count, so an empty table yields an empty list, not null.
      final List<DownloadTask> _result = new ArrayList<DownloadTask>(_cursor.getCount());

      // The cursor starts before the first row, so this loop visits every row exactly once.
      while (_cursor.moveToNext()) {
        final DownloadTask _item = new DownloadTask();
        _item.setId(_cursor.getString(_cursorIndexOfId));
        _item.setUrl(_cursor.getString(_cursorIndexOfUrl));
        _item.setAbsolutePath(_cursor.getString(_cursorIndexOfAbsolutePath));
        final int _tmp = _cursor.getInt(_cursorIndexOfDownloadTaskStatus);
        // DownloadTaskStatus keeps each typeId equal to its ordinal, so the stored int finds its
        // constant again.
        _item.setDownloadTaskStatus(converters.toTaskStatus(_tmp));
        // A NULL _extras reaches parseExtras as null.
        final String _tmp_1 = _cursor.getString(_cursorIndexOfExtras);
        _item.setExtras(converters.parseExtras(_tmp_1));
        final long _tmp_2 = _cursor.getLong(_cursorIndexOfDate);
        _item.setDate(converters.toDate(_tmp_2));
        final long _tmp_3 = _cursor.getLong(_cursorIndexOfDownloadedSize);
        _item.setDownloadedSize(_tmp_3);
        final long _tmp_4 = _cursor.getLong(_cursorIndexOfTotalSize);
        _item.setTotalSize(_tmp_4);
        final int _tmp_5 = _cursor.getInt(_cursorIndexOfShowNotification);
        // For example, a task saved with the flag set has the int from booleanToInt in this
        // column. isZero must turn that int back into true for the task to round-trip.
        _item.setShowNotification(converters.isZero(_tmp_5));
        _item.setNotificationTitle(_cursor.getString(_cursorIndexOfNotificationTitle));
        final String _tmp_6 = _cursor.getString(_cursorIndexOfHeaders);
        _item.setHeaders(converters.parseExtras(_tmp_6));
        final String _tmp_7 = _cursor.getString(_cursorIndexOfNotificationIntent);
        // A NULL column reaches parseIntent as null.
        _item.setNotificationIntent(converters.parseIntent(_tmp_7));
        _item.setNotificationId(_cursor.getInt(_cursorIndexOfNotificationId));
        _item.setTempFileName(_cursor.getString(_cursorIndexOfTempFileName));
        _result.add(_item);
      }
      // A new list filled in cursor order. The caller owns it and the items in it.
      return _result;
    } finally {
      // The cursor is closed and the statement released even if a converter throws partway through
      // the rows.
      _cursor.close();
      _statement.release();
    }
  }

}
