/*
 * Maps DownloadTask objects to rows of DownloadTaskTable and back, for the DownloadDao interface.
 * Two adapters built once in the constructor hold the insert-or-replace and delete-by-id
 * statements. A shared DownloadConverters instance turns status, dates, booleans, extras, headers,
 * the intent and the task record into column values and back. insert and delete each run their
 * whole list inside one transaction on the database passed in. getAllTasks reads every row through
 * a cursor into new DownloadTask objects, using the same converters in reverse.
 */
package com.synetix.components.ultradownloader.db;

import android.content.Intent;
import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.synetix.components.downloader.db.Extras;
import com.synetix.components.ultradownloader.db.converter.DownloadConverters;
import com.synetix.components.ultradownloader.db.enums.DownloadTaskStatus;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public final class DownloadTaskDao_Impl implements DownloadDao {
  /**
   * The database every statement and transaction runs on. DownloadDatabase_Impl passes itself
   * here.
   */
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<DownloadTask> __insertionAdapterOfDownloadTask;

  private final EntityDeletionOrUpdateAdapter<DownloadTask> __deletionAdapterOfDownloadTask;

  /**
   * One converter instance is shared by the insertion binding and by getAllTasks, so writes and
   * reads use the same encodings.
   */
  private final DownloadConverters __downloadConverters = new DownloadConverters();

  public DownloadTaskDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfDownloadTask = new EntityInsertionAdapter<DownloadTask>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE means a task whose _id already exists overwrites that row instead of failing,
        // so insert also serves as update. The column order here fixes bind indices 1 to 15 below.
        return "INSERT OR REPLACE INTO `DownloadTaskTable` (`_id`,`_absolute_path`,`_download_task_status`,`_extras`,`_create_date`,`_current_offset`,`_total_length`,`_show_notification`,`_notification_title`,`_headers`,`_notification_intent`,`_notification_id`,`_fixed_fileName`,`_asset_json`,`_torrent_byte`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DownloadTask value) {
        // A null from a getter binds NULL. For _id, _absolute_path, _notification_title and
        // _fixed_fileName the table is NOT NULL, so a null there makes the statement fail with a
        // constraint error.
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getId());
        }
        if (value.getAbsolutePath() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getAbsolutePath());
        }
        // Status, creation date and the notification flag go through converters and are bound as
        // integers directly, with no null branch.
        stmt.bindLong(3, __downloadConverters.statusToInt(value.getStatus()));
        // Extras and headers both pass through extrasToJson. A null JSON string leaves the
        // nullable column NULL.
        final String _tmp = __downloadConverters.extrasToJson(value.getExtras());
        if (_tmp == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, _tmp);
        }
        stmt.bindLong(5, __downloadConverters.dateToLong(value.getCreateDate()));
        stmt.bindLong(6, value.getCurrentOffset());
        stmt.bindLong(7, value.getTotalLength());
        stmt.bindLong(8, __downloadConverters.booleanToInt(value.isShowNotification()));
        if (value.getNotificationTitle() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getNotificationTitle());
        }
        final String _tmp_1 = __downloadConverters.extrasToJson(value.getHeaders());
        if (_tmp_1 == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, _tmp_1);
        }
        // The notification intent is stored as text produced by intentToString, and getAllTasks
        // reads it back with parseIntent.
        final String _tmp_2 = __downloadConverters.intentToString(value.getNotificationIntent());
        if (_tmp_2 == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, _tmp_2);
        }
        stmt.bindLong(12, value.getNotificationId());
        if (value.getFixedFileName() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getFixedFileName());
        }
        final String _tmp_3 = __downloadConverters.taskRecordToJson(value.getAssetJson());
        if (_tmp_3 == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, _tmp_3);
        }
        // The torrent bytes are stored unchanged as a BLOB.
        if (value.getTorrentByte() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindBlob(15, value.getTorrentByte());
        }
      }
    };
    this.__deletionAdapterOfDownloadTask = new EntityDeletionOrUpdateAdapter<DownloadTask>(__db) {
      @Override
      public String createQuery() {
        // Only _id is used to match. A task with no matching row deletes nothing and raises no
        // error.
        return "DELETE FROM `DownloadTaskTable` WHERE `_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DownloadTask value) {
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getId());
        }
      }
    };
  }

  @Override
  public void insert(List<DownloadTask> taskList) {
    // This check runs before the blocking transaction opens. The whole list is written in one
    // transaction, so if any row fails, setTransactionSuccessful is skipped and endTransaction
    // rolls back the entire batch.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfDownloadTask.insert(taskList);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(List<DownloadTask> taskList) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handleMultiple runs the delete statement once per task. The returned count of removed rows
      // is not used.
      __deletionAdapterOfDownloadTask.handleMultiple(taskList);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<DownloadTask> getAllTasks() {
    final String _sql = "SELECT * FROM DownloadTaskTable";
    // Takes a pooled statement with zero bind arguments. It goes back to the pool through release
    // in the finally block.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // The false argument tells DBUtil not to copy the cursor into memory, and the null means no
    // cancellation signal.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Columns are looked up by name, so SELECT * works whatever their order in the table. A
      // missing column throws before any row is read.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfAbsolutePath = CursorUtil.getColumnIndexOrThrow(_cursor, "_absolute_path");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "_download_task_status");
      final int _cursorIndexOfExtras = CursorUtil.getColumnIndexOrThrow(_cursor, "_extras");
      final int _cursorIndexOfCreateDate = CursorUtil.getColumnIndexOrThrow(_cursor, "_create_date");
      final int _cursorIndexOfCurrentOffset = CursorUtil.getColumnIndexOrThrow(_cursor, "_current_offset");
      final int _cursorIndexOfTotalLength = CursorUtil.getColumnIndexOrThrow(_cursor, "_total_length");
      final int _cursorIndexOfShowNotification = CursorUtil.getColumnIndexOrThrow(_cursor, "_show_notification");
      final int _cursorIndexOfNotificationTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "_notification_title");
      final int _cursorIndexOfHeaders = CursorUtil.getColumnIndexOrThrow(_cursor, "_headers");
      final int _cursorIndexOfNotificationIntent = CursorUtil.getColumnIndexOrThrow(_cursor, "_notification_intent");
      final int _cursorIndexOfNotificationId = CursorUtil.getColumnIndexOrThrow(_cursor, "_notification_id");
      final int _cursorIndexOfFixedFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "_fixed_fileName");
      final int _cursorIndexOfAssetJson = CursorUtil.getColumnIndexOrThrow(_cursor, "_asset_json");
      final int _cursorIndexOfTorrentByte = CursorUtil.getColumnIndexOrThrow(_cursor, "_torrent_byte");
      // Capacity is set to the row count, so the list doesn't grow while filling. An empty table
      // yields an empty list, not null.
      final List<DownloadTask> _result = new ArrayList<DownloadTask>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final DownloadTask _item;
        _item = new DownloadTask();
        final String _tmpId;
        _tmpId = _cursor.getString(_cursorIndexOfId);
        _item.setId(_tmpId);
        final String _tmpAbsolutePath;
        _tmpAbsolutePath = _cursor.getString(_cursorIndexOfAbsolutePath);
        _item.setAbsolutePath(_tmpAbsolutePath);
        final DownloadTaskStatus _tmpStatus;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfStatus);
        _tmpStatus = __downloadConverters.toDownloadTaskStatus(_tmp);
        _item.setStatus(_tmpStatus);
        final Extras _tmpExtras;
        final String _tmp_1;
        // getString returns null for a NULL column, and parseExtras is handed that null for tasks
        // saved without extras. The same applies to headers, intent and asset JSON below.
        _tmp_1 = _cursor.getString(_cursorIndexOfExtras);
        _tmpExtras = __downloadConverters.parseExtras(_tmp_1);
        _item.setExtras(_tmpExtras);
        final Date _tmpCreateDate;
        final long _tmp_2;
        _tmp_2 = _cursor.getLong(_cursorIndexOfCreateDate);
        _tmpCreateDate = __downloadConverters.longToDate(_tmp_2);
        _item.setCreateDate(_tmpCreateDate);
        final long _tmpCurrentOffset;
        _tmpCurrentOffset = _cursor.getLong(_cursorIndexOfCurrentOffset);
        _item.setCurrentOffset(_tmpCurrentOffset);
        final long _tmpTotalLength;
        _tmpTotalLength = _cursor.getLong(_cursorIndexOfTotalLength);
        _item.setTotalLength(_tmpTotalLength);
        final boolean _tmpShowNotification;
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfShowNotification);
        _tmpShowNotification = __downloadConverters.isZero(_tmp_3);
        _item.setShowNotification(_tmpShowNotification);
        final String _tmpNotificationTitle;
        _tmpNotificationTitle = _cursor.getString(_cursorIndexOfNotificationTitle);
        _item.setNotificationTitle(_tmpNotificationTitle);
        final Extras _tmpHeaders;
        final String _tmp_4;
        _tmp_4 = _cursor.getString(_cursorIndexOfHeaders);
        _tmpHeaders = __downloadConverters.parseExtras(_tmp_4);
        _item.setHeaders(_tmpHeaders);
        final Intent _tmpNotificationIntent;
        final String _tmp_5;
        _tmp_5 = _cursor.getString(_cursorIndexOfNotificationIntent);
        _tmpNotificationIntent = __downloadConverters.parseIntent(_tmp_5);
        _item.setNotificationIntent(_tmpNotificationIntent);
        final int _tmpNotificationId;
        _tmpNotificationId = _cursor.getInt(_cursorIndexOfNotificationId);
        _item.setNotificationId(_tmpNotificationId);
        final String _tmpFixedFileName;
        _tmpFixedFileName = _cursor.getString(_cursorIndexOfFixedFileName);
        _item.setFixedFileName(_tmpFixedFileName);
        final TaskRecord _tmpAssetJson;
        final String _tmp_6;
        _tmp_6 = _cursor.getString(_cursorIndexOfAssetJson);
        // The asset JSON column is turned back into a TaskRecord by the converter that
        // taskRecordToJson pairs with on insert.
        _tmpAssetJson = __downloadConverters.parseTaskRecord(_tmp_6);
        _item.setAssetJson(_tmpAssetJson);
        final byte[] _tmpTorrentByte;
        // getBlob returns the stored bytes, or null when the column is NULL.
        _tmpTorrentByte = _cursor.getBlob(_cursorIndexOfTorrentByte);
        _item.setTorrentByte(_tmpTorrentByte);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Closing the cursor and releasing the statement run even if a converter throws mid-row, so
      // the cursor is closed and the pooled statement is returned.
      _cursor.close();
      _statement.release();
    }
  }
}
