/*
 * Runs the SQL behind the picture store against the room_picture table of a Room database. The
 * constructor builds one insert, one update and one delete adapter on the shared database handle.
 * Each write method wraps its adapter call in a transaction. Each read method acquires a pooled
 * query, runs it through DBUtil, maps the cursor, then closes the cursor and releases the query.
 * Positions below 10000 and default positions above 10000 are read by separate queries.
 * getUuidLiveDataByFileName keeps its query and reruns it whenever room_picture changes.
 */
package com.veldanor.veldanorApp.data;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public final class PictureDaoImpl2 implements PictureDao2 {
  /**
   * Shared by all three adapters and every query; each method first checks that it is not running
   * inside a suspending transaction on this handle.
   */
  private final androidx.room.RoomDatabase __db;

  private final androidx.room.EntityInsertionAdapter<RoomPicture> __insertionAdapterOfRoomPicture;

  private final androidx.room.EntityDeletionOrUpdateAdapter<RoomPicture> __deletionAdapterOfRoomPicture;

  private final androidx.room.EntityDeletionOrUpdateAdapter<RoomPicture> __updateAdapterOfRoomPicture;

  public PictureDaoImpl2(androidx.room.RoomDatabase __db) {
    this.__db = __db;
    // Each adapter takes its SQL from createQuery and calls bind once per entity passed to insert,
    // update or delete.
    this.__insertionAdapterOfRoomPicture = new androidx.room.EntityInsertionAdapter<RoomPicture>(__db) {
      @Override
      public String createQuery() {
        // A uuid of 0 is bound through nullif and reaches the table as NULL, not as 0. Column
        // order here must match the parameter indices bound in bind below.
        return "INSERT OR ABORT INTO `room_picture` (`uuid`,`display_unit`,`file_name`,`is_user_picture`,`position`,`default_position`,`line_width`,`line_real_width`,`positionX`,`positionY`,`date_added`,`is_free`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, RoomPicture value) {
        statement.bindLong(1, value.getUuid());
        final Integer _tmp;
        // A nullable Boolean maps to three states: null binds SQL NULL, TRUE binds 1 and FALSE
        // binds 0. is_user_picture below uses the same pattern.
        _tmp = value.getDisplayUnit() == null ? null : value.getDisplayUnit() ? 1 : 0;
        if (_tmp == null) {
          statement.bindNull(2);
        } else {
          statement.bindLong(2, _tmp);
        }
        if (value.getFileName() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, value.getFileName());
        }
        final Integer _tmp_1;
        _tmp_1 = value.getUserPicture() == null ? null : value.getUserPicture() ? 1 : 0;
        if (_tmp_1 == null) {
          statement.bindNull(4);
        } else {
          statement.bindLong(4, _tmp_1);
        }
        // position and default_position are always bound as numbers, never as NULL.
        statement.bindLong(5, value.getPosition());
        statement.bindLong(6, value.getDefaultPosition());
        // Widths and coordinates are bound directly as doubles, so rows written here never hold
        // NULL in those columns.
        statement.bindDouble(7, value.getLineWidth());
        statement.bindDouble(8, value.getLineRealWidth());
        statement.bindDouble(9, value.getPositionX());
        statement.bindDouble(10, value.getPositionY());
        if (value.getDateAdded() == null) {
          statement.bindNull(11);
        } else {
          statement.bindString(11, value.getDateAdded());
        }
        final int _tmp_2;
        // isFree is a primitive boolean, so is_free is always 0 or 1, never NULL.
        _tmp_2 = value.isFree() ? 1 : 0;
        statement.bindLong(12, _tmp_2);
      }
    };
    // Rows are matched by uuid alone; every other field of the passed object is ignored.
    this.__deletionAdapterOfRoomPicture = new androidx.room.EntityDeletionOrUpdateAdapter<RoomPicture>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `room_picture` WHERE `uuid` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, RoomPicture value) {
        statement.bindLong(1, value.getUuid());
      }
    };
    // Every column is overwritten from the object. Parameter 13 in the WHERE gets the same uuid as
    // parameter 1, so an object only rewrites the row that already has its uuid and cannot move
    // that row to a new uuid.
    this.__updateAdapterOfRoomPicture = new androidx.room.EntityDeletionOrUpdateAdapter<RoomPicture>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `room_picture` SET `uuid` = ?,`display_unit` = ?,`file_name` = ?,`is_user_picture` = ?,`position` = ?,`default_position` = ?,`line_width` = ?,`line_real_width` = ?,`positionX` = ?,`positionY` = ?,`date_added` = ?,`is_free` = ? WHERE `uuid` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, RoomPicture value) {
        statement.bindLong(1, value.getUuid());
        final Integer _tmp;
        _tmp = value.getDisplayUnit() == null ? null : value.getDisplayUnit() ? 1 : 0;
        if (_tmp == null) {
          statement.bindNull(2);
        } else {
          statement.bindLong(2, _tmp);
        }
        if (value.getFileName() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, value.getFileName());
        }
        final Integer _tmp_1;
        _tmp_1 = value.getUserPicture() == null ? null : value.getUserPicture() ? 1 : 0;
        if (_tmp_1 == null) {
          statement.bindNull(4);
        } else {
          statement.bindLong(4, _tmp_1);
        }
        statement.bindLong(5, value.getPosition());
        statement.bindLong(6, value.getDefaultPosition());
        statement.bindDouble(7, value.getLineWidth());
        statement.bindDouble(8, value.getLineRealWidth());
        statement.bindDouble(9, value.getPositionX());
        statement.bindDouble(10, value.getPositionY());
        if (value.getDateAdded() == null) {
          statement.bindNull(11);
        } else {
          statement.bindString(11, value.getDateAdded());
        }
        final int _tmp_2;
        _tmp_2 = value.isFree() ? 1 : 0;
        statement.bindLong(12, _tmp_2);
        statement.bindLong(13, value.getUuid());
      }
    };
  }

  /**
   * setTransactionSuccessful() is reached only if the adapter call returns without throwing;
   * endTransaction() runs on every path. An empty array still passes through the whole sequence.
   */
  @Override
  public void update(final RoomPicture... roomPictures) {
    this.__db.assertNotSuspendingTransaction();
    this.__db.beginTransaction();
    try {
      // handleMultiple runs the UPDATE once per element. The changed-row count it returns is
      // dropped here, so an object whose uuid matches no row passes without error.
      __updateAdapterOfRoomPicture.handleMultiple(roomPictures);
      this.__db.setTransactionSuccessful();
    } finally {
      this.__db.endTransaction();
    }
  }

  @Override
  public void insert(final RoomPicture... roomPictures) {
    this.__db.assertNotSuspendingTransaction();
    this.__db.beginTransaction();
    try {
      // With INSERT OR ABORT, a constraint conflict on any element throws.
      // setTransactionSuccessful is then skipped, and endTransaction rolls back the rows of
      // earlier elements from the same call.
      __insertionAdapterOfRoomPicture.insert(roomPictures);
      this.__db.setTransactionSuccessful();
    } finally {
      this.__db.endTransaction();
    }
  }

  @Override
  public RoomPicture getByFileName(String fileName) {
    final String _sql = "SELECT * FROM room_picture WHERE file_name = ?";
    // The 1 is the number of bind arguments. The query object comes from a shared pool and must be
    // released, which the finally block does.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null name binds NULL, and file_name = NULL is never true in SQL, so this lookup then finds
    // no row and returns null.
    if (fileName == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, fileName);
    }
    this.__db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Indices are looked up by column name, so the column order of SELECT * does not matter. A
      // missing column throws before any row is read.
      final int _cursorIndexOfUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "uuid");
      final int _cursorIndexOfDisplayUnit = CursorUtil.getColumnIndexOrThrow(_cursor, "display_unit");
      final int _cursorIndexOfFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "file_name");
      final int _cursorIndexOfUserPicture = CursorUtil.getColumnIndexOrThrow(_cursor, "is_user_picture");
      final int _cursorIndexOfPosition = CursorUtil.getColumnIndexOrThrow(_cursor, "position");
      final int _cursorIndexOfDefaultPosition = CursorUtil.getColumnIndexOrThrow(_cursor, "default_position");
      final int _cursorIndexOfLineWidth = CursorUtil.getColumnIndexOrThrow(_cursor, "line_width");
      final int _cursorIndexOfLineRealWidth = CursorUtil.getColumnIndexOrThrow(_cursor, "line_real_width");
      final int _cursorIndexOfPositionX = CursorUtil.getColumnIndexOrThrow(_cursor, "positionX");
      final int _cursorIndexOfPositionY = CursorUtil.getColumnIndexOrThrow(_cursor, "positionY");
      final int _cursorIndexOfDateAdded = CursorUtil.getColumnIndexOrThrow(_cursor, "date_added");
      final int _cursorIndexOfIsFree = CursorUtil.getColumnIndexOrThrow(_cursor, "is_free");
      final RoomPicture _result;
      // Only the first row is mapped, so other rows with the same file name are ignored. When
      // there is no row, the method returns null.
      if(_cursor.moveToFirst()) {
        final String _tmpFileName;
        _tmpFileName = _cursor.getString(_cursorIndexOfFileName);
        final Boolean _tmpUserPicture;
        final Integer _tmp;
        if (_cursor.isNull(_cursorIndexOfUserPicture)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getInt(_cursorIndexOfUserPicture);
        }
        _tmpUserPicture = _tmp == null ? null : _tmp != 0;
        final int _tmpPosition;
        _tmpPosition = _cursor.getInt(_cursorIndexOfPosition);
        final double _tmpLineWidth;
        _tmpLineWidth = _cursor.getDouble(_cursorIndexOfLineWidth);
        final double _tmpLineRealWidth;
        _tmpLineRealWidth = _cursor.getDouble(_cursorIndexOfLineRealWidth);
        final double _tmpPositionX;
        _tmpPositionX = _cursor.getDouble(_cursorIndexOfPositionX);
        final double _tmpPositionY;
        _tmpPositionY = _cursor.getDouble(_cursorIndexOfPositionY);
        final boolean _tmpIsFree;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsFree);
        _tmpIsFree = _tmp_1 != 0;
        // The constructor takes eight values. uuid, display_unit, default_position and date_added
        // are not among them and are applied through setters afterward.
        _result = new RoomPicture(_tmpFileName,_tmpUserPicture,_tmpPosition,_tmpLineWidth,_tmpLineRealWidth,_tmpPositionX,_tmpPositionY,_tmpIsFree);
        _result.setUuid(_cursor.getInt(_cursorIndexOfUuid));
        final Boolean _tmpDisplayUnit;
        final Integer _tmp_2;
        if (_cursor.isNull(_cursorIndexOfDisplayUnit)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getInt(_cursorIndexOfDisplayUnit);
        }
        _tmpDisplayUnit = _tmp_2 == null ? null : _tmp_2 != 0;
        _result.setDisplayUnit(_tmpDisplayUnit);
        _result.setDefaultPosition(_cursor.getInt(_cursorIndexOfDefaultPosition));
        _result.setDateAdded(_cursor.getString(_cursorIndexOfDateAdded));
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // Runs on every path, including a throw from a column lookup, so both the cursor and the
      // pooled query are given back.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public int countFreeSlots() {
    // Counts rows that have a position below 10000 and is_free equal to 1; COUNT(uuid) skips rows
    // whose uuid is NULL. Example: free rows at positions 2, 5 and 12000, plus a non-free row at
    // position 3, give 2.
    final String _sql = "SELECT COUNT(uuid) FROM room_picture WHERE position < 10000 AND is_free = 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    this.__db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      // COUNT without GROUP BY returns exactly one row, even on an empty table, so the value
      // normally comes from getInt. The else branch only covers a cursor that has no rows.
      if(_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public LiveData<Long> getUuidLiveDataByFileName(String fileName) {
    final String _sql = "SELECT uuid FROM room_picture WHERE file_name = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (fileName == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, fileName);
    }
    // The LiveData runs the callable when it becomes active and again after each change to
    // room_picture. The false argument means the query is not wrapped in a transaction.
    return __db.getInvalidationTracker().createLiveData(new String[] {"room_picture"}, false, new Callable<Long>() {
      @Override
      public Long call() {
        // The same bound statement is reused on every rerun, so only the cursor is closed here and
        // the statement is not released.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final Long _result;
          if(_cursor.moveToFirst()) {
            final Long _tmp;
            // Returns null both when no row matches and when the stored uuid is NULL, so observers
            // cannot tell those two cases apart.
            if (_cursor.isNull(0)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getLong(0);
            }
            _result = _tmp;
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // The pooled query is released only when this callable is garbage collected, because every
      // later rerun still needs it.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public int countLatestAdded() {
    // The subquery yields one row holding the greatest date_added as SQLite orders the stored
    // values, text for strings. The join then counts every row whose date_added equals that value.
    // Example: date_added values '1', '2', '2' and NULL give max '2' and a count of 2. If every
    // date_added is NULL, max_date is NULL, the join matches nothing and the count is 0.
    final String _sql = "SELECT COUNT(*) FROM (SELECT MAX(date_added) max_date FROM room_picture WHERE date_added IS NOT NULL) k INNER JOIN room_picture ON date_added = k.max_date";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    this.__db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      if(_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public int getMaxDefaultPosition() {
    // Only default positions above 10000 are considered, so 10000 itself is excluded. Example:
    // values 9000, 10500 and 12000 give 12000. When no row qualifies, MAX returns one row holding
    // NULL rather than no row, so the else branch does not handle that case.
    final String _sql = "SELECT MAX(default_position) FROM room_picture WHERE default_position > 10000";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    this.__db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      if(_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public int countDefaultPositionMatches() {
    // Uses the same latest-date join as countLatestAdded but keeps only rows where
    // default_position IS position. IS treats two NULLs as equal, unlike =. Example: latest rows
    // (position 3, default 3) and (position 4, default 5) give 1.
    final String _sql = "SELECT COUNT(*) FROM (SELECT MAX(date_added) max_date FROM room_picture WHERE date_added IS NOT NULL) k INNER JOIN room_picture ON date_added = k.max_date WHERE default_position IS position";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    this.__db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      if(_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<RoomPicture> getAll() {
    // Reads the whole table with no ORDER BY, so the list order is whatever order SQLite returns
    // the rows in.
    final String _sql = "SELECt * FROM room_picture";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    this.__db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "uuid");
      final int _cursorIndexOfDisplayUnit = CursorUtil.getColumnIndexOrThrow(_cursor, "display_unit");
      final int _cursorIndexOfFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "file_name");
      final int _cursorIndexOfUserPicture = CursorUtil.getColumnIndexOrThrow(_cursor, "is_user_picture");
      final int _cursorIndexOfPosition = CursorUtil.getColumnIndexOrThrow(_cursor, "position");
      final int _cursorIndexOfDefaultPosition = CursorUtil.getColumnIndexOrThrow(_cursor, "default_position");
      final int _cursorIndexOfLineWidth = CursorUtil.getColumnIndexOrThrow(_cursor, "line_width");
      final int _cursorIndexOfLineRealWidth = CursorUtil.getColumnIndexOrThrow(_cursor, "line_real_width");
      final int _cursorIndexOfPositionX = CursorUtil.getColumnIndexOrThrow(_cursor, "positionX");
      final int _cursorIndexOfPositionY = CursorUtil.getColumnIndexOrThrow(_cursor, "positionY");
      final int _cursorIndexOfDateAdded = CursorUtil.getColumnIndexOrThrow(_cursor, "date_added");
      final int _cursorIndexOfIsFree = CursorUtil.getColumnIndexOrThrow(_cursor, "is_free");
      // The list is presized to the row count. moveToNext starts from the cursor's initial
      // before-first position, so it visits every row, and an empty table gives an empty list.
      final List<RoomPicture> _result = new ArrayList<RoomPicture>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final RoomPicture _item;
        final String _tmpFileName;
        _tmpFileName = _cursor.getString(_cursorIndexOfFileName);
        final Boolean _tmpUserPicture;
        final Integer _tmp;
        if (_cursor.isNull(_cursorIndexOfUserPicture)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getInt(_cursorIndexOfUserPicture);
        }
        _tmpUserPicture = _tmp == null ? null : _tmp != 0;
        final int _tmpPosition;
        _tmpPosition = _cursor.getInt(_cursorIndexOfPosition);
        final double _tmpLineWidth;
        _tmpLineWidth = _cursor.getDouble(_cursorIndexOfLineWidth);
        final double _tmpLineRealWidth;
        _tmpLineRealWidth = _cursor.getDouble(_cursorIndexOfLineRealWidth);
        final double _tmpPositionX;
        _tmpPositionX = _cursor.getDouble(_cursorIndexOfPositionX);
        final double _tmpPositionY;
        _tmpPositionY = _cursor.getDouble(_cursorIndexOfPositionY);
        final boolean _tmpIsFree;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsFree);
        _tmpIsFree = _tmp_1 != 0;
        // Rows are mapped as in getByFileName: constructor fields first, then uuid, display_unit,
        // default_position and date_added through setters.
        _item = new RoomPicture(_tmpFileName,_tmpUserPicture,_tmpPosition,_tmpLineWidth,_tmpLineRealWidth,_tmpPositionX,_tmpPositionY,_tmpIsFree);
        _item.setUuid(_cursor.getInt(_cursorIndexOfUuid));
        final Boolean _tmpDisplayUnit;
        final Integer _tmp_2;
        if (_cursor.isNull(_cursorIndexOfDisplayUnit)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getInt(_cursorIndexOfDisplayUnit);
        }
        _tmpDisplayUnit = _tmp_2 == null ? null : _tmp_2 != 0;
        _item.setDisplayUnit(_tmpDisplayUnit);
        _item.setDefaultPosition(_cursor.getInt(_cursorIndexOfDefaultPosition));
        _item.setDateAdded(_cursor.getString(_cursorIndexOfDateAdded));
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public void delete(final RoomPicture... roomPictures) {
    this.__db.assertNotSuspendingTransaction();
    this.__db.beginTransaction();
    try {
      // handleMultiple issues one DELETE per element inside the single transaction. A uuid that
      // matches no row deletes nothing and raises no error.
      __deletionAdapterOfRoomPicture.handleMultiple(roomPictures);
      this.__db.setTransactionSuccessful();
    } finally {
      this.__db.endTransaction();
    }
  }

  @Override
  public int getMaxPosition() {
    // Mirrors getMaxDefaultPosition on the other side of 10000. Only positions below 10000 count,
    // so a value of exactly 10000 falls into neither query. Example: positions 1, 7 and 15000 give
    // 7.
    final String _sql = "SELECT MAX(position) FROM room_picture WHERE position < 10000";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    this.__db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      if(_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
