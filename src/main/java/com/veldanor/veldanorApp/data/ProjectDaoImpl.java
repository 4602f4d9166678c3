/*
 * Reads and writes the project table through Room, and loads each project together with its
 * room_picture row and its picture rows. Writes use insertion, update and deletion adapters or
 * shared statements built once in the constructor, and each runs inside its own transaction. Every
 * Date passes through the one converter field. getAll returns LiveData that reruns its query when
 * the project table changes. getProject and getCurrentProject read project rows, gather room ids
 * and project uuids into two LongSparseArrays, fill those with loadRoomPictures and loadPictures,
 * and then build a ProjectStore from the first row.
 */
package com.veldanor.veldanorApp.data;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;

import androidx.sqlite.db.SupportSQLiteStatement;

import app.data.ImageEditor;
import app.data.ProjectStore;
import app.util.TypeConverters;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * DAO for the project table. Every write calls __db.assertNotSuspendingTransaction() and
 * beginTransaction() before the work and setTransactionSuccessful() after it, with
 * endTransaction() in a finally block so it runs even when the statement throws.
 */
public final class ProjectDaoImpl implements ProjectDao {
  /**
   * The database that every adapter, statement and query is bound to. Its transactions bracket
   * each write, and its invalidation tracker drives the LiveData returned by the read methods.
   */
  private final RoomDatabase __db;

  /**
   * Runs the INSERT OR ABORT built below, and insert calls insertAndReturnId on it. With OR ABORT,
   * a row that breaks a constraint, such as a uuid already in the table, makes the statement fail
   * with an exception instead of replacing the existing row.
   */
  private final EntityInsertionAdapter<Project> __insertionAdapterOfProject;

  /**
   * Deletes by uuid alone, so only the entity's uuid matters. A Project whose uuid is still 0
   * matches only a row stored with uuid 0.
   */
  private final EntityDeletionOrUpdateAdapter<Project> __deletionAdapterOfProject;

  /**
   * Full-row update matched by uuid; the bind below shows how the key stays fixed.
   */
  private final EntityDeletionOrUpdateAdapter<Project> __updateAdapterOfProject;

  /**
   * Used by rename, which acquires and releases it so one compiled statement can be reused across
   * calls.
   */
  private final SharedSQLiteStatement __updateNameStatement;

  /**
   * Used by deleteById, which binds the given id to the uuid column.
   */
  private final SharedSQLiteStatement __deleteByUuidStatement;

  /**
   * Used by updateModified to change date_last_change and no other column.
   */
  private final SharedSQLiteStatement __updateDateStatement;

  /**
   * Shared by every bind and read here. dateToTimestamp turns a Date into the Long stored in
   * date_last_change, fromTimestamp turns it back, and stringToCorner maps shadow_type text to
   * ImageEditor.Corner.
   */
  private final TypeConverters converter = new TypeConverters();

  /**
   * Builds the adapters and shared statements once. Each returns its SQL from createQuery, and
   * each adapter fills its placeholders in bind from the entity passed to insert, update or
   * delete.
   */
  public ProjectDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfProject = new EntityInsertionAdapter<Project>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns a uuid of 0 into NULL and passes any other value through. For
        // example, a fresh Project with uuid 0 is written with uuid NULL, while one whose uuid was
        // set to 5 is written with 5.
        return "INSERT OR ABORT INTO `project` (`uuid`,`room_id`,`project_name`,`date_last_change`) VALUES (nullif(?, 0),?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, Project entity) {
        // Placeholder numbers follow the column list of the INSERT: 1 uuid, 2 room_id, 3
        // project_name, 4 date_last_change.
        statement.bindLong(1, entity.getUuid());
        statement.bindLong(2, entity.getRoomId());
        // Android's bindString rejects null, so a null name is written as SQL NULL through
        // bindNull instead.
        if (entity.projectName == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.projectName);
        }
        // bindLong(4, _tmp) unboxes the Long, so a null timestamp has to be caught here or it would throw
        // NullPointerException.
        final Long _tmp = converter.dateToTimestamp(entity.getDateLastChange());
        if (_tmp == null) {
          statement.bindNull(4);
        } else {
          statement.bindLong(4, _tmp);
        }
      }
    };
    this.__deletionAdapterOfProject = new EntityDeletionOrUpdateAdapter<Project>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `project` WHERE `uuid` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, Project entity) {
        statement.bindLong(1, entity.getUuid());
      }
    };
    this.__updateAdapterOfProject = new EntityDeletionOrUpdateAdapter<Project>(__db) {
      @Override
      public String createQuery() {
        // Five placeholders: four for the SET list in column order, and a fifth for the WHERE
        // match.
        return "UPDATE OR ABORT `project` SET `uuid` = ?,`room_id` = ?,`project_name` = ?,`date_last_change` = ? WHERE `uuid` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, Project entity) {
        // uuid is bound here and again at placeholder 5 from the same getter, so SET uuid writes
        // back exactly the value the WHERE matched and the key never changes through update.
        statement.bindLong(1, entity.getUuid());
        statement.bindLong(2, entity.getRoomId());
        if (entity.projectName == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.projectName);
        }
        // Same null-timestamp handling as the insertion bind: a null Long goes to bindNull instead
        // of being unboxed.
        final Long _tmp = converter.dateToTimestamp(entity.getDateLastChange());
        if (_tmp == null) {
          statement.bindNull(4);
        } else {
          statement.bindLong(4, _tmp);
        }
        statement.bindLong(5, entity.getUuid());
      }
    };
    this.__updateNameStatement = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Placeholder 1 is the new name and placeholder 2 the uuid, matching the bind order in
        // rename.
        final String _query = "UPDATE project SET project_name = ? WHERE uuid = ?";
        return _query;
      }
    };
    new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM project";
        return _query;
      }
    };
    this.__deleteByUuidStatement = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM project WHERE uuid = ?";
        return _query;
      }
    };
    new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE project SET room_id = ? AND date_last_change = ? WHERE uuid = ?";
        return _query;
      }
    };
    this.__updateDateStatement = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Placeholder 1 takes the converted timestamp and placeholder 2 the uuid, matching the
        // bind order in updateModified.
        final String _query = "UPDATE project SET date_last_change = ? WHERE uuid = ?";
        return _query;
      }
    };
  }

  /**
   * Appends to each list in _map, keyed by project uuid, every picture row whose project_id equals
   * the key. The caller must put a list for every key first, because rows whose key maps to null
   * are skipped, and the lists are filled in place rather than replaced. For example, keys 7 and 9
   * with rows carrying project_id 7, 7 and 9 leave two pictures in list 7 and one in list 9.
   */
  private void loadPictures(final androidx.collection.LongSparseArray<ArrayList<Picture>> _map) {
    if (_map.isEmpty()) {
      return;
    }
    // Query in chunks of at most 999 keys
    if (_map.size() > RoomDatabase.MAX_BIND_PARAMETER_CNT) {
      // With 2500 keys the loop below makes three recursive calls, of 999, 999 and 502 keys, so no
      // single IN list goes past the bind-parameter limit.
      int _tmpMapIndex = 0;
      int _tmpIndex = 0;
      androidx.collection.LongSparseArray<ArrayList<Picture>> _tmpInnerMap = new androidx.collection.LongSparseArray<ArrayList<Picture>>(RoomDatabase.MAX_BIND_PARAMETER_CNT);
      while (_tmpIndex < _map.size()) {
        // The chunk holds the same ArrayList objects as _map, so pictures appended by the
        // recursive call show up in _map's lists with no copying back.
        _tmpInnerMap.put(_map.keyAt(_tmpIndex), _map.valueAt(_tmpIndex));
        _tmpIndex++;
        _tmpMapIndex++;
        // _tmpMapIndex counts the keys in the current chunk and _tmpIndex the keys seen overall. A
        // full chunk is loaded and a fresh one is started.
        if (_tmpMapIndex == RoomDatabase.MAX_BIND_PARAMETER_CNT) {
          loadPictures(_tmpInnerMap);
          _tmpInnerMap = new androidx.collection.LongSparseArray<ArrayList<Picture>>(RoomDatabase.MAX_BIND_PARAMETER_CNT);
          _tmpMapIndex = 0;
        }
      }
      // Loads the last partial chunk, for example the 502 keys left over from 2500. It is skipped
      // when the size is an exact multiple of 999.
      if (_tmpMapIndex > 0) {
        loadPictures(_tmpInnerMap);
      }
      // Returns so that the single query below never runs for an oversized map.
      return;
    }
    final StringBuilder _stringBuilder = androidx.room.util.StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT `uuid`,`project_id`,`name`,`pos_x`,`pos_y`,`rotation`,`width`,`height`,`zoom_x`,`zoom_y`,`zoom_scale`,`is_round`,`frame_size`,`frame_color`,`frame_drawable`,`mat_size`,`mat_color`,`shadow_size`,`shadow_type`,`is_png_mode` FROM `picture` WHERE `project_id` IN (");
    final int _inputSize = _map.size();
    // appendPlaceholders writes one ? per key, separated by commas; for example 3 keys give IN
    // (?,?,?). _argCount matches that count.
    androidx.room.util.StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _stmt = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    // Keys are bound in _map's index order starting at argument 1, which is the same order as the
    // placeholders.
    for (int i = 0; i < _map.size(); i++) {
      long _item = _map.keyAt(i);
      _stmt.bindLong(_argIndex, _item);
      _argIndex++;
    }
    final Cursor _cursor = androidx.room.util.DBUtil.query(__db, _stmt, false, null);
    try {
      final int _itemKeyIndex = androidx.room.util.CursorUtil.getColumnIndex(_cursor, "project_id");
      // Without a project_id column no row can be matched to a key, so the lists stay as they are.
      // The finally block still closes the cursor.
      if (_itemKeyIndex == -1) {
        return;
      }
      final int _cursorIndexOfUuid = androidx.room.util.CursorUtil.getColumnIndex(_cursor, "uuid");
      final int _cursorIndexOfProjectId = androidx.room.util.CursorUtil.getColumnIndex(_cursor, "project_id");
      final int _cursorIndexOfName = androidx.room.util.CursorUtil.getColumnIndex(_cursor, "name");
      final int _cursorIndexOfPosX = androidx.room.util.CursorUtil.getColumnIndex(_cursor, "pos_x");
      final int _cursorIndexOfPosY = androidx.room.util.CursorUtil.getColumnIndex(_cursor, "pos_y");
      final int _cursorIndexOfRotation = androidx.room.util.CursorUtil.getColumnIndex(_cursor, "rotation");
      final int _cursorIndexOfWidth = androidx.room.util.CursorUtil.getColumnIndex(_cursor, "width");
      final int _cursorIndexOfHeight = androidx.room.util.CursorUtil.getColumnIndex(_cursor, "height");
      final int _cursorIndexOfZoomX = androidx.room.util.CursorUtil.getColumnIndex(_cursor, "zoom_x");
      final int _cursorIndexOfZoomY = androidx.room.util.CursorUtil.getColumnIndex(_cursor, "zoom_y");
      final int _cursorIndexOfZoomScale = androidx.room.util.CursorUtil.getColumnIndex(_cursor, "zoom_scale");
      final int _cursorIndexOfIsRound = androidx.room.util.CursorUtil.getColumnIndex(_cursor, "is_round");
      final int _cursorIndexOfFrameSize = androidx.room.util.CursorUtil.getColumnIndex(_cursor, "frame_size");
      final int _cursorIndexOfFrameColor = androidx.room.util.CursorUtil.getColumnIndex(_cursor, "frame_color");
      final int _cursorIndexOfFrameDrawable = androidx.room.util.CursorUtil.getColumnIndex(_cursor, "frame_drawable");
      final int _cursorIndexOfMatSize = androidx.room.util.CursorUtil.getColumnIndex(_cursor, "mat_size");
      final int _cursorIndexOfMatColor = androidx.room.util.CursorUtil.getColumnIndex(_cursor, "mat_color");
      final int _cursorIndexOfShadowSize = androidx.room.util.CursorUtil.getColumnIndex(_cursor, "shadow_size");
      final int _cursorIndexOfShadowType = androidx.room.util.CursorUtil.getColumnIndex(_cursor, "shadow_type");
      final int _cursorIndexOfIsPng = androidx.room.util.CursorUtil.getColumnIndex(_cursor, "is_png_mode");
      while(_cursor.moveToNext()) {
        final long _tmpKey;
        // A row with a NULL project_id belongs to no key and is skipped.
        if (!_cursor.isNull(_itemKeyIndex)) {
          _tmpKey = _cursor.getLong(_itemKeyIndex);
        } else {
          continue;
        }
        // Rows for project ids that are not keys in _map, or whose key maps to null, are skipped.
        ArrayList<Picture> _tmpRelation = _map.get(_tmpKey);
        if (_tmpRelation == null) {
          continue;
        }
        final Picture _item_1;
        final long _tmpProjectId;
        // From here on, a column missing from the cursor (index -1) falls back to 0, 0.0 or null
        // instead of throwing. The uuid is handled separately after construction.
        if (_cursorIndexOfProjectId == -1) {
          _tmpProjectId = 0;
        } else {
          _tmpProjectId = _cursor.getLong(_cursorIndexOfProjectId);
        }
        final String _tmpName;
        if (_cursorIndexOfName == -1) {
          _tmpName = null;
        } else {
          _tmpName = _cursor.getString(_cursorIndexOfName);
        }
        final double _tmpPosX;
        if (_cursorIndexOfPosX == -1) {
          _tmpPosX = 0.0;
        } else {
          _tmpPosX = _cursor.getDouble(_cursorIndexOfPosX);
        }
        final double _tmpPosY;
        if (_cursorIndexOfPosY == -1) {
          _tmpPosY = 0.0;
        } else {
          _tmpPosY = _cursor.getDouble(_cursorIndexOfPosY);
        }
        final double _tmpRotation;
        if (_cursorIndexOfRotation == -1) {
          _tmpRotation = 0.0;
        } else {
          _tmpRotation = _cursor.getDouble(_cursorIndexOfRotation);
        }
        final double _tmpWidth;
        if (_cursorIndexOfWidth == -1) {
          _tmpWidth = 0.0;
        } else {
          _tmpWidth = _cursor.getDouble(_cursorIndexOfWidth);
        }
        final double _tmpHeight;
        if (_cursorIndexOfHeight == -1) {
          _tmpHeight = 0.0;
        } else {
          _tmpHeight = _cursor.getDouble(_cursorIndexOfHeight);
        }
        final double _tmpZoomX;
        if (_cursorIndexOfZoomX == -1) {
          _tmpZoomX = 0.0;
        } else {
          _tmpZoomX = _cursor.getDouble(_cursorIndexOfZoomX);
        }
        final double _tmpZoomY;
        if (_cursorIndexOfZoomY == -1) {
          _tmpZoomY = 0.0;
        } else {
          _tmpZoomY = _cursor.getDouble(_cursorIndexOfZoomY);
        }
        final double _tmpZoomScale;
        if (_cursorIndexOfZoomScale == -1) {
          _tmpZoomScale = 0.0;
        } else {
          _tmpZoomScale = _cursor.getDouble(_cursorIndexOfZoomScale);
        }
        final Boolean _tmpIsRound;
        if (_cursorIndexOfIsRound == -1) {
          _tmpIsRound = null;
        } else {
          final Integer _tmp;
          if (_cursor.isNull(_cursorIndexOfIsRound)) {
            _tmp = null;
          } else {
            _tmp = _cursor.getInt(_cursorIndexOfIsRound);
          }
          // Nullable integer to Boolean: NULL gives null, 0 gives false, and any other value, such
          // as 2, gives true.
          _tmpIsRound = _tmp == null ? null : _tmp != 0;
        }
        final int _tmpFrameSize;
        if (_cursorIndexOfFrameSize == -1) {
          _tmpFrameSize = 0;
        } else {
          _tmpFrameSize = _cursor.getInt(_cursorIndexOfFrameSize);
        }
        final int _tmpFrameColor;
        if (_cursorIndexOfFrameColor == -1) {
          _tmpFrameColor = 0;
        } else {
          _tmpFrameColor = _cursor.getInt(_cursorIndexOfFrameColor);
        }
        final int _tmpFrameDrawable;
        if (_cursorIndexOfFrameDrawable == -1) {
          _tmpFrameDrawable = 0;
        } else {
          _tmpFrameDrawable = _cursor.getInt(_cursorIndexOfFrameDrawable);
        }
        final int _tmpMatSize;
        if (_cursorIndexOfMatSize == -1) {
          _tmpMatSize = 0;
        } else {
          _tmpMatSize = _cursor.getInt(_cursorIndexOfMatSize);
        }
        final int _tmpMatColor;
        if (_cursorIndexOfMatColor == -1) {
          _tmpMatColor = 0;
        } else {
          _tmpMatColor = _cursor.getInt(_cursorIndexOfMatColor);
        }
        final int _tmpShadowSize;
        if (_cursorIndexOfShadowSize == -1) {
          _tmpShadowSize = 0;
        } else {
          _tmpShadowSize = _cursor.getInt(_cursorIndexOfShadowSize);
        }
        final ImageEditor.Corner _tmpShadowType;
        if (_cursorIndexOfShadowType == -1) {
          _tmpShadowType = null;
        } else {
          final String _tmp_1;
          _tmp_1 = _cursor.getString(_cursorIndexOfShadowType);
          // shadow_type is stored as text and mapped by the shared converter. What comes back for
          // NULL or unknown text depends on stringToCorner.
          _tmpShadowType = converter.stringToCorner(_tmp_1);
        }
        final Boolean _tmpIsPng;
        if (_cursorIndexOfIsPng == -1) {
          _tmpIsPng = null;
        } else {
          final Integer _tmp_2;
          if (_cursor.isNull(_cursorIndexOfIsPng)) {
            _tmp_2 = null;
          } else {
            _tmp_2 = _cursor.getInt(_cursorIndexOfIsPng);
          }
          _tmpIsPng = _tmp_2 == null ? null : _tmp_2 != 0;
        }
        // uuid is not a constructor argument, so it is set on the built Picture afterwards, and
        // only when that column exists.
        _item_1 = new Picture(_tmpProjectId,_tmpName,_tmpPosX,_tmpPosY,_tmpRotation,_tmpWidth,_tmpHeight,_tmpZoomX,_tmpZoomY,_tmpZoomScale,_tmpIsRound,_tmpFrameSize,_tmpFrameColor,_tmpFrameDrawable,_tmpMatSize,_tmpMatColor,_tmpShadowSize,_tmpShadowType,_tmpIsPng);
        if (_cursorIndexOfUuid != -1) {
          final long _tmpUuid;
          _tmpUuid = _cursor.getLong(_cursorIndexOfUuid);
          _item_1.setUuid(_tmpUuid);
        }
        // Appended to the list object shared with _map, which is how the result reaches the
        // caller.
        _tmpRelation.add(_item_1);
      }
    } finally {
      _cursor.close();
    }
  }

  /**
   * Builds one RoomPicture for each uuid key in _map and stores it with _map.put under that key.
   * Keys with no matching row are left as they were.
   */
  private void loadRoomPictures(final androidx.collection.LongSparseArray<RoomPicture> _map) {
    // An empty map has nothing to look up, so no query is run.
    if (_map.isEmpty()) {
      return;
    }
    // Query in chunks of at most 999 keys
    if (_map.size() > RoomDatabase.MAX_BIND_PARAMETER_CNT) {
      int _tmpMapIndex = 0;
      int _tmpIndex = 0;
      androidx.collection.LongSparseArray<RoomPicture> _tmpInnerMap = new androidx.collection.LongSparseArray<RoomPicture>(RoomDatabase.MAX_BIND_PARAMETER_CNT);
      while (_tmpIndex < _map.size()) {
        // Unlike loadPictures, each chunk starts with null values, and its results are passed to
        // _map.putAll afterwards. Without that call the chunk's rows would not reach _map.
        _tmpInnerMap.put(_map.keyAt(_tmpIndex), null);
        _tmpIndex++;
        _tmpMapIndex++;
        if (_tmpMapIndex == RoomDatabase.MAX_BIND_PARAMETER_CNT) {
          loadRoomPictures(_tmpInnerMap);
          _map.putAll(_tmpInnerMap);
          _tmpInnerMap = new androidx.collection.LongSparseArray<RoomPicture>(RoomDatabase.MAX_BIND_PARAMETER_CNT);
          _tmpMapIndex = 0;
        }
      }
      // With 1000 keys, the loop flushes 999 keys when _tmpMapIndex reaches 999, and this branch
      // loads and merges the one remaining key.
      if (_tmpMapIndex > 0) {
        loadRoomPictures(_tmpInnerMap);
        _map.putAll(_tmpInnerMap);
      }
      return;
    }
    final StringBuilder _stringBuilder = androidx.room.util.StringUtil.newStringBuilder();
    // The caller fills the keys from project.room_id, and they are matched here against
    // room_picture.uuid.
    _stringBuilder.append("SELECT `uuid`,`display_unit`,`file_name`,`is_user_picture`,`position`,`default_position`,`line_width`,`line_real_width`,`positionX`,`positionY`,`date_added`,`is_free` FROM `room_picture` WHERE `uuid` IN (");
    final int _inputSize = _map.size();
    androidx.room.util.StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _stmt = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    for (int i = 0; i < _map.size(); i++) {
      long _item = _map.keyAt(i);
      _stmt.bindLong(_argIndex, _item);
      _argIndex++;
    }
    final Cursor _cursor = androidx.room.util.DBUtil.query(__db, _stmt, false, null);
    try {
      // The lookup key is the uuid column itself. Without that column no row can be matched, and
      // every key keeps its current value.
      final int _itemKeyIndex = androidx.room.util.CursorUtil.getColumnIndex(_cursor, "uuid");
      if (_itemKeyIndex == -1) {
        return;
      }
      final int _cursorIndexOfUuid = androidx.room.util.CursorUtil.getColumnIndex(_cursor, "uuid");
      final int _cursorIndexOfDisplayUnit = androidx.room.util.CursorUtil.getColumnIndex(_cursor, "display_unit");
      final int _cursorIndexOfFileName = androidx.room.util.CursorUtil.getColumnIndex(_cursor, "file_name");
      final int _cursorIndexOfUserPicture = androidx.room.util.CursorUtil.getColumnIndex(_cursor, "is_user_picture");
      final int _cursorIndexOfPosition = androidx.room.util.CursorUtil.getColumnIndex(_cursor, "position");
      final int _cursorIndexOfDefaultPosition = androidx.room.util.CursorUtil.getColumnIndex(_cursor, "default_position");
      final int _cursorIndexOfLineWidth = androidx.room.util.CursorUtil.getColumnIndex(_cursor, "line_width");
      final int _cursorIndexOfLineRealWidth = androidx.room.util.CursorUtil.getColumnIndex(_cursor, "line_real_width");
      final int _cursorIndexOfPositionX = androidx.room.util.CursorUtil.getColumnIndex(_cursor, "positionX");
      final int _cursorIndexOfPositionY = androidx.room.util.CursorUtil.getColumnIndex(_cursor, "positionY");
      final int _cursorIndexOfDateAdded = androidx.room.util.CursorUtil.getColumnIndex(_cursor, "date_added");
      final int _cursorIndexOfIsFree = androidx.room.util.CursorUtil.getColumnIndex(_cursor, "is_free");
      while(_cursor.moveToNext()) {
        final long _tmpKey;
        if (!_cursor.isNull(_itemKeyIndex)) {
          _tmpKey = _cursor.getLong(_itemKeyIndex);
        } else {
          continue;
        }
        // Rows whose key fails _map.containsKey are skipped, so only requested ids are stored.
        if (!_map.containsKey(_tmpKey)) {
          continue;
        }
        final RoomPicture _item_1;
        final String _tmpFileName;
        if (_cursorIndexOfFileName == -1) {
          _tmpFileName = null;
        } else {
          _tmpFileName = _cursor.getString(_cursorIndexOfFileName);
        }
        final Boolean _tmpUserPicture;
        if (_cursorIndexOfUserPicture == -1) {
          _tmpUserPicture = null;
        } else {
          final Integer _tmp;
          if (_cursor.isNull(_cursorIndexOfUserPicture)) {
            _tmp = null;
          } else {
            _tmp = _cursor.getInt(_cursorIndexOfUserPicture);
          }
          // is_user_picture is nullable: NULL stays null, 0 is false, and any other value is true.
          _tmpUserPicture = _tmp == null ? null : _tmp != 0;
        }
        final int _tmpPosition;
        if (_cursorIndexOfPosition == -1) {
          _tmpPosition = 0;
        } else {
          _tmpPosition = _cursor.getInt(_cursorIndexOfPosition);
        }
        final double _tmpLineWidth;
        if (_cursorIndexOfLineWidth == -1) {
          _tmpLineWidth = 0.0;
        } else {
          _tmpLineWidth = _cursor.getDouble(_cursorIndexOfLineWidth);
        }
        final double _tmpLineRealWidth;
        if (_cursorIndexOfLineRealWidth == -1) {
          _tmpLineRealWidth = 0.0;
        } else {
          _tmpLineRealWidth = _cursor.getDouble(_cursorIndexOfLineRealWidth);
        }
        final double _tmpPositionX;
        if (_cursorIndexOfPositionX == -1) {
          _tmpPositionX = 0.0;
        } else {
          _tmpPositionX = _cursor.getDouble(_cursorIndexOfPositionX);
        }
        final double _tmpPositionY;
        if (_cursorIndexOfPositionY == -1) {
          _tmpPositionY = 0.0;
        } else {
          _tmpPositionY = _cursor.getDouble(_cursorIndexOfPositionY);
        }
        // is_free has no NULL check and is read as a plain int, with nonzero meaning true. A
        // missing column gives false.
        final boolean _tmpIsFree;
        if (_cursorIndexOfIsFree == -1) {
          _tmpIsFree = false;
        } else {
          final int _tmp_1;
          _tmp_1 = _cursor.getInt(_cursorIndexOfIsFree);
          _tmpIsFree = _tmp_1 != 0;
        }
        // The constructor copies position into defaultPosition. When the default_position column
        // is present, the value set below overwrites that copy.
        _item_1 = new RoomPicture(_tmpFileName,_tmpUserPicture,_tmpPosition,_tmpLineWidth,_tmpLineRealWidth,_tmpPositionX,_tmpPositionY,_tmpIsFree);
        if (_cursorIndexOfUuid != -1) {
          // Read with getInt because RoomPicture stores uuid as an int, while the map key uses the
          // long read above.
          final int _tmpUuid;
          _tmpUuid = _cursor.getInt(_cursorIndexOfUuid);
          _item_1.setUuid(_tmpUuid);
        }
        // display_unit, default_position and date_added are applied through setters because the
        // constructor does not take them. Each is set only when its column exists.
        if (_cursorIndexOfDisplayUnit != -1) {
          final Boolean _tmpDisplayUnit;
          final Integer _tmp_2;
          if (_cursor.isNull(_cursorIndexOfDisplayUnit)) {
            _tmp_2 = null;
          } else {
            _tmp_2 = _cursor.getInt(_cursorIndexOfDisplayUnit);
          }
          _tmpDisplayUnit = _tmp_2 == null ? null : _tmp_2 != 0;
          _item_1.setDisplayUnit(_tmpDisplayUnit);
        }
        if (_cursorIndexOfDefaultPosition != -1) {
          final int _tmpDefaultPosition;
          _tmpDefaultPosition = _cursor.getInt(_cursorIndexOfDefaultPosition);
          _item_1.setDefaultPosition(_tmpDefaultPosition);
        }
        if (_cursorIndexOfDateAdded != -1) {
          final String _tmpDateAdded;
          _tmpDateAdded = _cursor.getString(_cursorIndexOfDateAdded);
          _item_1.setDateAdded(_tmpDateAdded);
        }
        // Replaces the placeholder for this key. Keys with no matching row keep whatever value
        // they held, which is null when called from getProject or getCurrentProject.
        _map.put(_tmpKey, _item_1);
      }
    } finally {
      _cursor.close();
    }
  }

  /**
   * Returns the long produced by __insertionAdapterOfProject.insertAndReturnId. If that call throws,
   * setTransactionSuccessful() is skipped, while endTransaction() in the finally block still runs.
   */
  @Override
  public long insert(final Project project) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    long _result;
    try {
      // insertAndReturnId returns the row id SQLite reports for the inserted row.
      _result = __insertionAdapterOfProject.insertAndReturnId(project);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
    return _result;
  }

  @Override
  public void delete(final Project project) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle runs the DELETE bound from this project's uuid. Its row count is not used, so
      // deleting a row that does not exist goes unnoticed.
      __deletionAdapterOfProject.handle(project);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final Project project) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // If no row has the entity's uuid, nothing changes and nothing is reported.
      __updateAdapterOfProject.handle(project);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void rename(final long uuid, final String name) {
    __db.assertNotSuspendingTransaction();
    // The statement is taken before beginTransaction() and passed to release() in the finally
    // block after endTransaction(), so release() runs even when executeUpdateDelete() throws.
    final SupportSQLiteStatement _stmt = __updateNameStatement.acquire();
    // A null name is stored as SQL NULL, because bindString would reject it.
    if (name == null) {
      _stmt.bindNull(1);
    } else {
      _stmt.bindString(1, name);
    }
    _stmt.bindLong(2, uuid);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __updateNameStatement.release(_stmt);
    }
  }

  @Override
  public void updateModified(final long uuid, final Date date) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __updateDateStatement.acquire();
    // If the converter returns null for the date, date_last_change takes the bindNull branch instead of
    // unboxing a null Long.
    final Long _tmp = converter.dateToTimestamp(date);
    if (_tmp == null) {
      _stmt.bindNull(1);
    } else {
      _stmt.bindLong(1, _tmp);
    }
    // The uuid selects the row; an unknown uuid updates nothing.
    _stmt.bindLong(2, uuid);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __updateDateStatement.release(_stmt);
    }
  }

  @Override
  public void deleteById(final long projectId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __deleteByUuidStatement.acquire();
    _stmt.bindLong(1, projectId);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __deleteByUuidStatement.release(_stmt);
    }
  }

  /**
   * The returned LiveData runs its query when it becomes active and again each time the project
   * table is invalidated, building a new list on each run. The false argument means the query is
   * not wrapped in a transaction.
   */
  @Override
  public LiveData<List<Project>> getAll() {
    final String _sql = "SELECT * FROM project";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return __db.getInvalidationTracker().createLiveData(new String[]{"project"}, false, new Callable<List<Project>>() {
      @Override
      public List<Project> call() {
        final Cursor _cursor = androidx.room.util.DBUtil.query(__db, _statement, false, null);
        try {
          // Columns are found by name, so the column order of SELECT * does not matter. A missing
          // column throws here, instead of falling back to a default as the loaders above do.
          final int _cursorIndexOfUuid = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "uuid");
          final int _cursorIndexOfRoomId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "room_id");
          final int _cursorIndexOfProjectName = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "project_name");
          final int _cursorIndexOfDateLastChange = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "date_last_change");
          // Sized from the row count so the list need not grow.
          final List<Project> _result = new ArrayList<Project>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final Project _item;
            final long _tmpRoomId;
            _tmpRoomId = _cursor.getLong(_cursorIndexOfRoomId);
            final String _tmpProjectName;
            _tmpProjectName = _cursor.getString(_cursorIndexOfProjectName);
            final Long _tmpDateLastChange;
            // A NULL date_last_change becomes a null Long passed to fromTimestamp; otherwise the
            // stored timestamp is passed.
            if (_cursor.isNull(_cursorIndexOfDateLastChange)) {
              _tmpDateLastChange = null;
            } else {
              _tmpDateLastChange = _cursor.getLong(_cursorIndexOfDateLastChange);
            }
            final Date _tmpDateLastChange1;
            _tmpDateLastChange1 = converter.fromTimestamp(_tmpDateLastChange);
            // uuid is not a constructor argument, so it is set after the Project is built.
            _item = new Project(_tmpRoomId,_tmpProjectName,_tmpDateLastChange1);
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

      // _statement is built once per returned LiveData and reused by every call(). release() runs only
      // when this callable is finalized.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  /**
   * The returned LiveData reruns when project, picture or room_picture changes, since the result
   * includes rows from all three tables. The true argument marks the callable as running in a
   * transaction, which call opens itself.
   */
  @Override
  public LiveData<ProjectStore> getProject(final long uuid) {
    final String _sql = "SELECT * FROM project WHERE uuid = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The uuid is bound once here, and every later run of call reuses that binding.
    _statement.bindLong(_argIndex, uuid);
    return __db.getInvalidationTracker().createLiveData(new String[]{"room_picture","picture","project"}, true, new Callable<ProjectStore>() {
      @Override
      public ProjectStore call() {
        // beginTransaction() comes before the three reads and setTransactionSuccessful() only
        // after the result is built. endTransaction() in the outer finally runs even if a loader
        // throws.
        __db.beginTransaction();
        try {
          final Cursor _cursor = androidx.room.util.DBUtil.query(__db, _statement, true, null);
          try {
            final int _cursorIndexOfUuid = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "uuid");
            final int _cursorIndexOfRoomId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "room_id");
            final int _cursorIndexOfProjectName = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "project_name");
            final int _cursorIndexOfDateLastChange = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "date_last_change");
            // Two key maps: room ids from project.room_id map to a RoomPicture placeholder, and
            // project uuids map to an empty list that loadPictures fills.
            final androidx.collection.LongSparseArray<RoomPicture> _collectionRoomPicture = new androidx.collection.LongSparseArray<RoomPicture>();
            final androidx.collection.LongSparseArray<ArrayList<Picture>> _collectionListPicture = new androidx.collection.LongSparseArray<ArrayList<Picture>>();
            while(_cursor.moveToNext()) {
              // A NULL room_id adds no key, so that row gets no RoomPicture.
              if (!_cursor.isNull(_cursorIndexOfRoomId)) {
                final long _tmpKey = _cursor.getLong(_cursorIndexOfRoomId);
                _collectionRoomPicture.put(_tmpKey, null);
              }
              if (!_cursor.isNull(_cursorIndexOfUuid)) {
                final long _tmpKey_1 = _cursor.getLong(_cursorIndexOfUuid);
                // Calling get before put keeps one list per uuid, even if two rows share it.
                ArrayList<Picture> _tmpListPictureRelation = _collectionListPicture.get(_tmpKey_1);
                if (_tmpListPictureRelation == null) {
                  _tmpListPictureRelation = new ArrayList<Picture>();
                  _collectionListPicture.put(_tmpKey_1, _tmpListPictureRelation);
                }
              }
            }
            _cursor.moveToPosition(-1);
            // Both loaders run before the result is built, so the lookups below find filled
            // entries.
            loadRoomPictures(_collectionRoomPicture);
            loadPictures(_collectionListPicture);
            final ProjectStore _result;
            // Only the first row is turned into a result. With no matching row, the LiveData
            // receives null.
            if (_cursor.moveToFirst()) {
              final Project _tmpProject;
              // If every project column is NULL, the ProjectStore receives a null project.
              if (_cursor.isNull(_cursorIndexOfUuid) && _cursor.isNull(_cursorIndexOfRoomId) && _cursor.isNull(_cursorIndexOfProjectName) && _cursor.isNull(_cursorIndexOfDateLastChange)) {
                _tmpProject = null;
              } else {
                final long _tmpRoomId;
                _tmpRoomId = _cursor.getLong(_cursorIndexOfRoomId);
                final String _tmpProjectName;
                _tmpProjectName = _cursor.getString(_cursorIndexOfProjectName);
                final Long _tmpDateLastChange;
                if (_cursor.isNull(_cursorIndexOfDateLastChange)) {
                  _tmpDateLastChange = null;
                } else {
                  _tmpDateLastChange = _cursor.getLong(_cursorIndexOfDateLastChange);
                }
                final Date _tmpDateLastChange1;
                _tmpDateLastChange1 = converter.fromTimestamp(_tmpDateLastChange);
                _tmpProject = new Project(_tmpRoomId,_tmpProjectName,_tmpDateLastChange1);
                final long _tmpUuid;
                _tmpUuid = _cursor.getLong(_cursorIndexOfUuid);
                _tmpProject.setUuid(_tmpUuid);
              }
              final RoomPicture _tmpRoomPicture;
              if (!_cursor.isNull(_cursorIndexOfRoomId)) {
                final long _tmpKey_2 = _cursor.getLong(_cursorIndexOfRoomId);
                // Null when room_picture has no row whose uuid equals this room_id, because
                // loadRoomPictures leaves that placeholder null.
                _tmpRoomPicture = _collectionRoomPicture.get(_tmpKey_2);
              } else {
                _tmpRoomPicture = null;
              }
              final ArrayList<Picture> _tmpListPictureCollection;
              if (!_cursor.isNull(_cursorIndexOfUuid)) {
                final long _tmpKey_3 = _cursor.getLong(_cursorIndexOfUuid);
                _tmpListPictureCollection = _collectionListPicture.get(_tmpKey_3);
              } else {
                _tmpListPictureCollection = null;
              }
              final ArrayList<Picture> _tmpListPicture;
              // Falls back to a new empty list, so ProjectStore never receives a null picture
              // list.
              if(_tmpListPictureCollection == null) {
                _tmpListPicture = new ArrayList<Picture>();
              } else {
                _tmpListPicture = _tmpListPictureCollection;
              }
              _result = new ProjectStore(_tmpProject,_tmpListPicture);
              // The room picture is passed by setter rather than through the constructor, and it
              // may be null.
              _result.setRoomPicture(_tmpRoomPicture);
            } else {
              _result = null;
            }
            __db.setTransactionSuccessful();
            return _result;
          } finally {
            _cursor.close();
          }
        } finally {
          __db.endTransaction();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  /**
   * Returns LiveData for the project with the largest date_last_change. When max() is the only
   * aggregate, SQLite fills the bare columns of SELECT * from the row holding that maximum.
   */
  @Override
  public LiveData<ProjectStore> getCurrentProject() {
    final String _sql = "SELECT *, max(date_last_change) as date_last_change FROM project";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return __db.getInvalidationTracker().createLiveData(new String[]{"room_picture","picture","project"}, true, new Callable<ProjectStore>() {
      @Override
      public ProjectStore call() {
        // Same transaction bracket and relation loading as getProject; only the query and the
        // extra date column differ.
        __db.beginTransaction();
        try {
          final Cursor _cursor = androidx.room.util.DBUtil.query(__db, _statement, true, null);
          try {
            final int _cursorIndexOfUuid = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "uuid");
            final int _cursorIndexOfRoomId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "room_id");
            final int _cursorIndexOfProjectName = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "project_name");
            final int _cursorIndexOfDateLastChange = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "date_last_change");
            final int _cursorIndexOfDateLastChange_1 = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "date_last_change");
            final androidx.collection.LongSparseArray<RoomPicture> _collectionRoomPicture = new androidx.collection.LongSparseArray<RoomPicture>();
            final androidx.collection.LongSparseArray<ArrayList<Picture>> _collectionListPicture = new androidx.collection.LongSparseArray<ArrayList<Picture>>();
            while(_cursor.moveToNext()) {
              if (!_cursor.isNull(_cursorIndexOfRoomId)) {
                final long _tmpKey = _cursor.getLong(_cursorIndexOfRoomId);
                _collectionRoomPicture.put(_tmpKey, null);
              }
              if (!_cursor.isNull(_cursorIndexOfUuid)) {
                final long _tmpKey_1 = _cursor.getLong(_cursorIndexOfUuid);
                ArrayList<Picture> _tmpListPictureRelation = _collectionListPicture.get(_tmpKey_1);
                if (_tmpListPictureRelation == null) {
                  _tmpListPictureRelation = new ArrayList<Picture>();
                  _collectionListPicture.put(_tmpKey_1, _tmpListPictureRelation);
                }
              }
            }
            _cursor.moveToPosition(-1);
            loadRoomPictures(_collectionRoomPicture);
            loadPictures(_collectionListPicture);
            final ProjectStore _result;
            if (_cursor.moveToFirst()) {
              final Project _tmpProject;
              // On an empty table the aggregate still returns one row whose columns are all NULL.
              // moveToFirst therefore succeeds, and this test yields a null project, no
              // RoomPicture and an empty picture list, rather than a null ProjectStore.
              if (_cursor.isNull(_cursorIndexOfUuid) && _cursor.isNull(_cursorIndexOfRoomId) && _cursor.isNull(_cursorIndexOfProjectName) && _cursor.isNull(_cursorIndexOfDateLastChange) && _cursor.isNull(_cursorIndexOfDateLastChange_1)) {
                _tmpProject = null;
              } else {
                final long _tmpRoomId;
                _tmpRoomId = _cursor.getLong(_cursorIndexOfRoomId);
                final String _tmpProjectName;
                _tmpProjectName = _cursor.getString(_cursorIndexOfProjectName);
                final Long _tmpDateLastChange;
                if (_cursor.isNull(_cursorIndexOfDateLastChange)) {
                  _tmpDateLastChange = null;
                } else {
                  _tmpDateLastChange = _cursor.getLong(_cursorIndexOfDateLastChange);
                }
                final Date _tmpDateLastChange1;
                _tmpDateLastChange1 = converter.fromTimestamp(_tmpDateLastChange);
                final Long _tmpDateLastChange_1;
                if (_cursor.isNull(_cursorIndexOfDateLastChange_1)) {
                  _tmpDateLastChange_1 = null;
                } else {
                  _tmpDateLastChange_1 = _cursor.getLong(_cursorIndexOfDateLastChange_1);
                }
                final Date _tmpDateLastChange2;
                _tmpDateLastChange2 = converter.fromTimestamp(_tmpDateLastChange_1);
                _tmpProject = new Project(_tmpRoomId,_tmpProjectName,_tmpDateLastChange1);
                final long _tmpUuid;
                _tmpUuid = _cursor.getLong(_cursorIndexOfUuid);
                _tmpProject.setUuid(_tmpUuid);
              }
              final RoomPicture _tmpRoomPicture;
              if (!_cursor.isNull(_cursorIndexOfRoomId)) {
                final long _tmpKey_2 = _cursor.getLong(_cursorIndexOfRoomId);
                _tmpRoomPicture = _collectionRoomPicture.get(_tmpKey_2);
              } else {
                _tmpRoomPicture = null;
              }
              final ArrayList<Picture> _tmpListPictureCollection;
              if (!_cursor.isNull(_cursorIndexOfUuid)) {
                final long _tmpKey_3 = _cursor.getLong(_cursorIndexOfUuid);
                _tmpListPictureCollection = _collectionListPicture.get(_tmpKey_3);
              } else {
                _tmpListPictureCollection = null;
              }
              final ArrayList<Picture> _tmpListPicture;
              if(_tmpListPictureCollection == null) {
                _tmpListPicture = new ArrayList<Picture>();
              } else {
                _tmpListPicture = _tmpListPictureCollection;
              }
              _result = new ProjectStore(_tmpProject,_tmpListPicture);
              _result.setRoomPicture(_tmpRoomPicture);
            } else {
              _result = null;
            }
            __db.setTransactionSuccessful();
            return _result;
          } finally {
            _cursor.close();
          }
        } finally {
          __db.endTransaction();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }
}
