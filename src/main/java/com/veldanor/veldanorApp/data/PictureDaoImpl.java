/*
 * Stores and loads Picture objects in the SQLite picture table through Room. The constructor
 * builds three statement adapters, and insert, delete and update each run one of them inside its
 * own transaction. The two queries return LiveData whose Callable re-reads the table when Room
 * reports a change to picture. Each row is turned back into a Picture by the constructor followed
 * by setUuid. The write and read paths must agree on column order and on encoding: nullable
 * Booleans are stored as 1, 0 or NULL, and Corner as text produced by TypeConverters.
 */
package com.veldanor.veldanorApp.data;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import app.data.ImageEditor.Corner;

import app.util.TypeConverters;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public final class PictureDaoImpl implements PictureDao {
  /**
   * Supplies the transactions, the statements and the invalidation tracker used by every method
   * here.
   */
  private final RoomDatabase __db;

  /**
   * Writes all twenty columns of a new row. Used only by insert.
   */
  private final EntityInsertionAdapter<Picture> __insertionAdapterOfPicture;

  /**
   * Deletes by uuid alone. Used only by delete.
   */
  private final EntityDeletionOrUpdateAdapter<Picture> __deletionAdapterOfPicture;

  /**
   * Rewrites all twenty columns of the row whose uuid matches. Used only by update.
   */
  private final EntityDeletionOrUpdateAdapter<Picture> __updateAdapterOfPicture;

  /**
   * Used by both the write binders and the read loops, so shadowType is always encoded with
   * enumToName and decoded with the matching nameToEnum.
   */
  private final TypeConverters converter = new TypeConverters();

  /**
   * Only builds the statement adapters; no SQL runs until a write method uses one of them.
   */
  public PictureDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfPicture = new EntityInsertionAdapter<Picture>(__db) {
      @Override
      public String createQuery() {
        // a uuid of 0 is bound as NULL so that SQLite generates the key
        return "INSERT OR ABORT INTO `picture` (`uuid`,`project_id`,`name`,`pos_x`,`pos_y`,`rotation`,`width`,`height`,`zoom_x`,`zoom_y`,`zoom_scale`,`is_round`,`frame_size`,`frame_color`,`frame_drawable`,`mat_size`,`mat_color`,`shadow_size`,`shadow_type`,`is_png_mode`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt,
          Picture value) {
        // For example, a Picture with uuid 0 is bound as 0, and the nullif in the query lets the
        // database choose the key. A Picture with uuid 7 is written with 7 in the uuid column.
        stmt.bindLong(1, value.getUuid());
        stmt.bindLong(2, value.getProjectId());
        // A null name is written as SQL NULL, and both read paths turn NULL back into null.
        if (value.getName() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getName());
        }
        stmt.bindDouble(4, value.getPosX());
        stmt.bindDouble(5, value.getPosY());
        stmt.bindDouble(6, value.getRotation());
        stmt.bindDouble(7, value.getWidth());
        stmt.bindDouble(8, value.getHeight());
        stmt.bindDouble(9, value.getZoomX());
        stmt.bindDouble(10, value.getZoomY());
        stmt.bindDouble(11, value.getZoomScale());
        // Encodes the nullable round flag in three ways: null becomes NULL, true becomes 1 and
        // false becomes 0. Unboxing happens only after the null check, so a null flag does not
        // throw here.
        final Integer _tmp;
        if (value.getRound() == null) {
          _tmp = null;
        } else {
          _tmp = value.getRound() ? 1 : 0;
        }
        if (_tmp == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindLong(12, _tmp);
        }
        stmt.bindLong(13, value.getFrameSize());
        stmt.bindLong(14, value.getFrameColor());
        stmt.bindLong(15, value.getFrameDrawable());
        stmt.bindLong(16, value.getMatSize());
        stmt.bindLong(17, value.getMatColor());
        stmt.bindLong(18, value.getShadowSize());
        // A null result from enumToName is written as NULL; any other result is stored as text.
        final String _tmp_1 = converter.enumToName(value.getShadowType());
        if (_tmp_1 == null) {
          stmt.bindNull(19);
        } else {
          stmt.bindString(19, _tmp_1);
        }
        // pngMode uses the same NULL, 1 or 0 encoding as round, at parameter 20, the last in the
        // statement.
        final Integer _tmp_2;
        if (value.getPngMode() == null) {
          _tmp_2 = null;
        } else {
          _tmp_2 = value.getPngMode() ? 1 : 0;
        }
        if (_tmp_2 == null) {
          stmt.bindNull(20);
        } else {
          stmt.bindLong(20, _tmp_2);
        }
      }
    };
    this.__deletionAdapterOfPicture = new EntityDeletionOrUpdateAdapter<Picture>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `picture` WHERE `uuid` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt,
          Picture value) {
        // Only the uuid is read. A Picture holding the right uuid deletes the row whatever its
        // other fields contain, and a uuid that matches no row deletes nothing.
        stmt.bindLong(1, value.getUuid());
      }
    };
    this.__updateAdapterOfPicture = new EntityDeletionOrUpdateAdapter<Picture>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `picture` SET `uuid` = ?,`project_id` = ?,`name` = ?,`pos_x` = ?,`pos_y` = ?,`rotation` = ?,`width` = ?,`height` = ?,`zoom_x` = ?,`zoom_y` = ?,`zoom_scale` = ?,`is_round` = ?,`frame_size` = ?,`frame_color` = ?,`frame_drawable` = ?,`mat_size` = ?,`mat_color` = ?,`shadow_size` = ?,`shadow_type` = ?,`is_png_mode` = ? WHERE `uuid` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt,
          Picture value) {
        // Parameters 1 to 20 are bound exactly as in the insert adapter, so the uuid column is
        // overwritten with its own value. A Picture whose uuid matches no row updates nothing.
        stmt.bindLong(1, value.getUuid());
        stmt.bindLong(2, value.getProjectId());
        if (value.getName() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getName());
        }
        stmt.bindDouble(4, value.getPosX());
        stmt.bindDouble(5, value.getPosY());
        stmt.bindDouble(6, value.getRotation());
        stmt.bindDouble(7, value.getWidth());
        stmt.bindDouble(8, value.getHeight());
        stmt.bindDouble(9, value.getZoomX());
        stmt.bindDouble(10, value.getZoomY());
        stmt.bindDouble(11, value.getZoomScale());
        final Integer _tmp;
        if (value.getRound() == null) {
          _tmp = null;
        } else {
          _tmp = value.getRound() ? 1 : 0;
        }
        if (_tmp == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindLong(12, _tmp);
        }
        stmt.bindLong(13, value.getFrameSize());
        stmt.bindLong(14, value.getFrameColor());
        stmt.bindLong(15, value.getFrameDrawable());
        stmt.bindLong(16, value.getMatSize());
        stmt.bindLong(17, value.getMatColor());
        stmt.bindLong(18, value.getShadowSize());
        final String _tmp_1 = converter.enumToName(value.getShadowType());
        if (_tmp_1 == null) {
          stmt.bindNull(19);
        } else {
          stmt.bindString(19, _tmp_1);
        }
        final Integer _tmp_2;
        if (value.getPngMode() == null) {
          _tmp_2 = null;
        } else {
          _tmp_2 = value.getPngMode() ? 1 : 0;
        }
        if (_tmp_2 == null) {
          stmt.bindNull(20);
        } else {
          stmt.bindLong(20, _tmp_2);
        }
        // The WHERE key comes from the same getter as parameter 1, so an update keeps the row
        // under the same uuid.
        stmt.bindLong(21, value.getUuid());
      }
    };
    new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM picture WHERE project_id = ?";
        return _query;
      }
    };
  }

  @Override
  public long insert(final Picture image) {
    // Checked first, so that a call made inside a suspending transaction fails with an exception
    // before a blocking transaction is opened.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The result is the new row's id. image keeps its old uuid; a caller that needs the key on
      // the object must pass this value to setUuid.
      long _result = __insertionAdapterOfPicture.insertAndReturnId(image);
      // Marking success lets endTransaction commit the insert. If insertAndReturnId throws, this
      // line is skipped and endTransaction in the finally block rolls the insert back.
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final Picture image) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle reports how many rows were deleted, but the count is not returned, so deleting a
      // picture that is not stored passes silently.
      __deletionAdapterOfPicture.handle(image);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final Picture image) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Same transaction pattern as insert: if the update throws, the transaction is left unmarked
      // and endTransaction rolls it back.
      __updateAdapterOfPicture.handle(image);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Returns every picture with exactly this name except the one whose uuid is excludedUuid. A null
   * name is bound as NULL, and "name = NULL" matches nothing in SQL, so the list is then always empty.
   */
  @Override
  public LiveData<List<Picture>> getOtherPicturesWithName(final long excludedUuid, final String name) {
    final String _sql = "SELECT * FROM picture WHERE uuid != ? AND name = ?";
    // Both parameters are bound once, here. The returned LiveData therefore keeps querying with
    // the same excludedUuid and name, and a different name needs a new call.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, excludedUuid);
    _argIndex = 2;
    if (name == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, name);
    }
    // Room runs call() again whenever the picture table is invalidated while the LiveData is
    // active, so each insert, update or delete made through this DAO pushes a fresh list to
    // observers. The false argument means the query is not wrapped in a transaction.
    return __db.getInvalidationTracker().createLiveData(new String[] {"picture"}, false, new Callable<List<Picture>>() {
      @Override
      public List<Picture> call() {
        // Each run opens a new cursor over the same bound statement and closes it in the finally
        // block, even if mapping a row throws.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Column positions are looked up by name on every run. A column missing from the result
          // makes getColumnIndexOrThrow throw IllegalArgumentException.
          final int _cursorIndexOfUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "uuid");
          final int _cursorIndexOfProjectId = CursorUtil.getColumnIndexOrThrow(_cursor, "project_id");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfPosX = CursorUtil.getColumnIndexOrThrow(_cursor, "pos_x");
          final int _cursorIndexOfPosY = CursorUtil.getColumnIndexOrThrow(_cursor, "pos_y");
          final int _cursorIndexOfRotation = CursorUtil.getColumnIndexOrThrow(_cursor, "rotation");
          final int _cursorIndexOfWidth = CursorUtil.getColumnIndexOrThrow(_cursor, "width");
          final int _cursorIndexOfHeight = CursorUtil.getColumnIndexOrThrow(_cursor, "height");
          final int _cursorIndexOfZoomX = CursorUtil.getColumnIndexOrThrow(_cursor, "zoom_x");
          final int _cursorIndexOfZoomY = CursorUtil.getColumnIndexOrThrow(_cursor, "zoom_y");
          final int _cursorIndexOfZoomScale = CursorUtil.getColumnIndexOrThrow(_cursor, "zoom_scale");
          final int _cursorIndexOfRound = CursorUtil.getColumnIndexOrThrow(_cursor, "is_round");
          final int _cursorIndexOfFrameSize = CursorUtil.getColumnIndexOrThrow(_cursor, "frame_size");
          final int _cursorIndexOfFrameColor = CursorUtil.getColumnIndexOrThrow(_cursor, "frame_color");
          final int _cursorIndexOfFrameDrawable = CursorUtil.getColumnIndexOrThrow(_cursor, "frame_drawable");
          final int _cursorIndexOfMatSize = CursorUtil.getColumnIndexOrThrow(_cursor, "mat_size");
          final int _cursorIndexOfMatColor = CursorUtil.getColumnIndexOrThrow(_cursor, "mat_color");
          final int _cursorIndexOfShadowSize = CursorUtil.getColumnIndexOrThrow(_cursor, "shadow_size");
          final int _cursorIndexOfShadowType = CursorUtil.getColumnIndexOrThrow(_cursor, "shadow_type");
          final int _cursorIndexOfPngMode = CursorUtil.getColumnIndexOrThrow(_cursor, "is_png_mode");
          // Sized to the row count, so no match gives an empty list rather than null.
          final List<Picture> _result = new ArrayList<Picture>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final long _tmpProjectId;
            _tmpProjectId = _cursor.getLong(_cursorIndexOfProjectId);
            final String _tmpName;
            if (_cursor.isNull(_cursorIndexOfName)) {
              _tmpName = null;
            } else {
              _tmpName = _cursor.getString(_cursorIndexOfName);
            }
            final double _tmpPosX;
            _tmpPosX = _cursor.getDouble(_cursorIndexOfPosX);
            final double _tmpPosY;
            _tmpPosY = _cursor.getDouble(_cursorIndexOfPosY);
            final double _tmpRotation;
            _tmpRotation = _cursor.getDouble(_cursorIndexOfRotation);
            final double _tmpWidth;
            _tmpWidth = _cursor.getDouble(_cursorIndexOfWidth);
            final double _tmpHeight;
            _tmpHeight = _cursor.getDouble(_cursorIndexOfHeight);
            final double _tmpZoomX;
            _tmpZoomX = _cursor.getDouble(_cursorIndexOfZoomX);
            final double _tmpZoomY;
            _tmpZoomY = _cursor.getDouble(_cursorIndexOfZoomY);
            final double _tmpZoomScale;
            _tmpZoomScale = _cursor.getDouble(_cursorIndexOfZoomScale);
            final Boolean _tmpRound;
            final Integer _tmp;
            // SQL NULL gives null, 0 gives false, and any other integer, for example 2, gives
            // true.
            if (_cursor.isNull(_cursorIndexOfRound)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getInt(_cursorIndexOfRound);
            }
            if (_tmp == null) {
              _tmpRound = null;
            } else {
              _tmpRound = _tmp != 0;
            }
            final int _tmpFrameSize;
            _tmpFrameSize = _cursor.getInt(_cursorIndexOfFrameSize);
            final int _tmpFrameColor;
            _tmpFrameColor = _cursor.getInt(_cursorIndexOfFrameColor);
            final int _tmpFrameDrawable;
            _tmpFrameDrawable = _cursor.getInt(_cursorIndexOfFrameDrawable);
            final int _tmpMatSize;
            _tmpMatSize = _cursor.getInt(_cursorIndexOfMatSize);
            final int _tmpMatColor;
            _tmpMatColor = _cursor.getInt(_cursorIndexOfMatColor);
            final int _tmpShadowSize;
            _tmpShadowSize = _cursor.getInt(_cursorIndexOfShadowSize);
            final Corner _tmpShadowType;
            final String _tmp_1;
            if (_cursor.isNull(_cursorIndexOfShadowType)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getString(_cursorIndexOfShadowType);
            }
            // nameToEnum receives null when the cell is NULL, so its result for null decides
            // shadowType for such rows.
            _tmpShadowType = converter.nameToEnum(_tmp_1);
            final Boolean _tmpPngMode;
            final Integer _tmp_2;
            if (_cursor.isNull(_cursorIndexOfPngMode)) {
              _tmp_2 = null;
            } else {
              _tmp_2 = _cursor.getInt(_cursorIndexOfPngMode);
            }
            if (_tmp_2 == null) {
              _tmpPngMode = null;
            } else {
              _tmpPngMode = _tmp_2 != 0;
            }
            final Picture _item;
            // The constructor has no uuid parameter, so the key is applied afterwards. Without
            // setUuid every item would carry uuid 0, and insert would treat such an object as a
            // new row.
            _item = new Picture(_tmpProjectId,_tmpName,_tmpPosX,_tmpPosY,_tmpRotation,_tmpWidth,_tmpHeight,_tmpZoomX,_tmpZoomY,_tmpZoomScale,_tmpRound,_tmpFrameSize,_tmpFrameColor,_tmpFrameDrawable,_tmpMatSize,_tmpMatColor,_tmpShadowSize,_tmpShadowType,_tmpPngMode);
            final long _tmpUuid;
            _tmpUuid = _cursor.getLong(_cursorIndexOfUuid);
            _item.setUuid(_tmpUuid);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // The statement is shared by every run of call(), so it is released only when this Callable
      // is garbage-collected, not after each query.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public LiveData<Picture> getById(final long imageId) {
    final String _sql = "SELECT * FROM picture WHERE uuid = ?";
    // Bound once with imageId, so this LiveData always looks up the same key.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, imageId);
    // Emits a new value after each change to the picture table, including null once the row has
    // been deleted.
    return __db.getInvalidationTracker().createLiveData(new String[] {"picture"}, false, new Callable<Picture>() {
      @Override
      public Picture call() {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "uuid");
          final int _cursorIndexOfProjectId = CursorUtil.getColumnIndexOrThrow(_cursor, "project_id");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfPosX = CursorUtil.getColumnIndexOrThrow(_cursor, "pos_x");
          final int _cursorIndexOfPosY = CursorUtil.getColumnIndexOrThrow(_cursor, "pos_y");
          final int _cursorIndexOfRotation = CursorUtil.getColumnIndexOrThrow(_cursor, "rotation");
          final int _cursorIndexOfWidth = CursorUtil.getColumnIndexOrThrow(_cursor, "width");
          final int _cursorIndexOfHeight = CursorUtil.getColumnIndexOrThrow(_cursor, "height");
          final int _cursorIndexOfZoomX = CursorUtil.getColumnIndexOrThrow(_cursor, "zoom_x");
          final int _cursorIndexOfZoomY = CursorUtil.getColumnIndexOrThrow(_cursor, "zoom_y");
          final int _cursorIndexOfZoomScale = CursorUtil.getColumnIndexOrThrow(_cursor, "zoom_scale");
          final int _cursorIndexOfRound = CursorUtil.getColumnIndexOrThrow(_cursor, "is_round");
          final int _cursorIndexOfFrameSize = CursorUtil.getColumnIndexOrThrow(_cursor, "frame_size");
          final int _cursorIndexOfFrameColor = CursorUtil.getColumnIndexOrThrow(_cursor, "frame_color");
          final int _cursorIndexOfFrameDrawable = CursorUtil.getColumnIndexOrThrow(_cursor, "frame_drawable");
          final int _cursorIndexOfMatSize = CursorUtil.getColumnIndexOrThrow(_cursor, "mat_size");
          final int _cursorIndexOfMatColor = CursorUtil.getColumnIndexOrThrow(_cursor, "mat_color");
          final int _cursorIndexOfShadowSize = CursorUtil.getColumnIndexOrThrow(_cursor, "shadow_size");
          final int _cursorIndexOfShadowType = CursorUtil.getColumnIndexOrThrow(_cursor, "shadow_type");
          final int _cursorIndexOfPngMode = CursorUtil.getColumnIndexOrThrow(_cursor, "is_png_mode");
          final Picture _result;
          // Only the first row is mapped. A uuid that matches no row leaves the cursor empty, and
          // the result is null.
          if (_cursor.moveToFirst()) {
            final long _tmpProjectId;
            _tmpProjectId = _cursor.getLong(_cursorIndexOfProjectId);
            final String _tmpName;
            if (_cursor.isNull(_cursorIndexOfName)) {
              _tmpName = null;
            } else {
              _tmpName = _cursor.getString(_cursorIndexOfName);
            }
            final double _tmpPosX;
            _tmpPosX = _cursor.getDouble(_cursorIndexOfPosX);
            final double _tmpPosY;
            _tmpPosY = _cursor.getDouble(_cursorIndexOfPosY);
            final double _tmpRotation;
            _tmpRotation = _cursor.getDouble(_cursorIndexOfRotation);
            final double _tmpWidth;
            _tmpWidth = _cursor.getDouble(_cursorIndexOfWidth);
            final double _tmpHeight;
            _tmpHeight = _cursor.getDouble(_cursorIndexOfHeight);
            final double _tmpZoomX;
            _tmpZoomX = _cursor.getDouble(_cursorIndexOfZoomX);
            final double _tmpZoomY;
            _tmpZoomY = _cursor.getDouble(_cursorIndexOfZoomY);
            final double _tmpZoomScale;
            _tmpZoomScale = _cursor.getDouble(_cursorIndexOfZoomScale);
            final Boolean _tmpRound;
            final Integer _tmp;
            if (_cursor.isNull(_cursorIndexOfRound)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getInt(_cursorIndexOfRound);
            }
            if (_tmp == null) {
              _tmpRound = null;
            } else {
              _tmpRound = _tmp != 0;
            }
            final int _tmpFrameSize;
            _tmpFrameSize = _cursor.getInt(_cursorIndexOfFrameSize);
            final int _tmpFrameColor;
            _tmpFrameColor = _cursor.getInt(_cursorIndexOfFrameColor);
            final int _tmpFrameDrawable;
            _tmpFrameDrawable = _cursor.getInt(_cursorIndexOfFrameDrawable);
            final int _tmpMatSize;
            _tmpMatSize = _cursor.getInt(_cursorIndexOfMatSize);
            final int _tmpMatColor;
            _tmpMatColor = _cursor.getInt(_cursorIndexOfMatColor);
            final int _tmpShadowSize;
            _tmpShadowSize = _cursor.getInt(_cursorIndexOfShadowSize);
            final Corner _tmpShadowType;
            final String _tmp_1;
            if (_cursor.isNull(_cursorIndexOfShadowType)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getString(_cursorIndexOfShadowType);
            }
            _tmpShadowType = converter.nameToEnum(_tmp_1);
            final Boolean _tmpPngMode;
            final Integer _tmp_2;
            if (_cursor.isNull(_cursorIndexOfPngMode)) {
              _tmp_2 = null;
            } else {
              _tmp_2 = _cursor.getInt(_cursorIndexOfPngMode);
            }
            if (_tmp_2 == null) {
              _tmpPngMode = null;
            } else {
              _tmpPngMode = _tmp_2 != 0;
            }
            _result = new Picture(_tmpProjectId,_tmpName,_tmpPosX,_tmpPosY,_tmpRotation,_tmpWidth,_tmpHeight,_tmpZoomX,_tmpZoomY,_tmpZoomScale,_tmpRound,_tmpFrameSize,_tmpFrameColor,_tmpFrameDrawable,_tmpMatSize,_tmpMatColor,_tmpShadowSize,_tmpShadowType,_tmpPngMode);
            final long _tmpUuid;
            _tmpUuid = _cursor.getLong(_cursorIndexOfUuid);
            // As in the list query, uuid is set after construction because the constructor does
            // not take it.
            _result.setUuid(_tmpUuid);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // Released only on garbage collection, as in getOtherPicturesWithName, because every run
        // reuses the statement.
        _statement.release();
      }
    });
  }
}
