/*
 * Implements AppDatabase for schema version 8. It builds the SQLite open helper, whose delegate
 * creates the four tables in a fresh file, checks an existing file against the expected layout,
 * and turns on foreign keys each time the database opens. Foreign keys being on is what lets the
 * ON DELETE CASCADE chain from room_picture through project to picture actually run. An
 * invalidation tracker watches the same four tables, clearAllTables empties them in one
 * transaction, and each DAO accessor creates a single DAO bound to this database the first time it
 * is asked for. The three DAO accessors share one lock, the database object itself.
 */
package com.veldanor.veldanorApp.data;

import androidx.room.RoomOpenHelper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public final class AppDatabase_Impl extends AppDatabase {
  /**
   * Null until pageDao() is first called; volatile so the unlocked read in the accessor sees a
   * fully constructed DAO.
   */
  private volatile PictureDao2 pageDao;

  /**
   * Set lazily by projectDao() under the same rules as the field above.
   */
  private volatile ProjectDao projectDao;

  /**
   * Set lazily by pictureDao() under the same rules as the fields above.
   */
  private volatile PictureDao pictureDao;

  @Override
  protected androidx.sqlite.db.SupportSQLiteOpenHelper createOpenHelper(androidx.room.DatabaseConfiguration configuration) {
    // Version 8 must match the last step of the migration chain in AppDatabase. The first hash
    // passed after the delegate is the same text that createAllTables writes into
    // room_master_table, so a freshly created file is recognised as having the current schema.
    final androidx.room.RoomOpenHelper openHelper = new androidx.room.RoomOpenHelper(configuration, new androidx.room.RoomOpenHelper.Delegate(8) {
      @Override
      public void createAllTables(androidx.sqlite.db.SupportSQLiteDatabase _db) {
        // room_picture is created first because project's foreign key refers to it.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `room_picture` (`uuid` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `display_unit` INTEGER, `file_name` TEXT, `is_user_picture` INTEGER, `position` INTEGER NOT NULL, `default_position` INTEGER NOT NULL, `line_width` REAL NOT NULL, `line_real_width` REAL NOT NULL, `positionX` REAL NOT NULL, `positionY` REAL NOT NULL, `date_added` TEXT, `is_free` INTEGER NOT NULL DEFAULT 0)");
        // page has no foreign key and no index, so it stands apart from the cascade chain.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `page` (`uuid` INTEGER NOT NULL, `room_uuid` INTEGER NOT NULL, `group_uuid` INTEGER NOT NULL, `screenshot_file_name` TEXT, `position` INTEGER NOT NULL, `name` TEXT, `is_locked` INTEGER, `date_last_change` TEXT, PRIMARY KEY(`uuid`))");
        // Here uuid is AUTOINCREMENT, so inserting a project with uuid 0 makes SQLite assign the
        // next id.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `project` (`uuid` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `room_id` INTEGER NOT NULL, `project_name` TEXT, `date_last_change` INTEGER, FOREIGN KEY(`room_id`) REFERENCES `room_picture`(`uuid`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_project_room_id` ON `project` (`room_id`)");
        // Created after project because its foreign key refers to project. The defaults of 1 and
        // -1 must stay character-for-character equal to the defaults checked in onValidateSchema.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `picture` (`uuid` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `project_id` INTEGER NOT NULL, `name` TEXT NOT NULL, `pos_x` REAL NOT NULL, `pos_y` REAL NOT NULL, `rotation` REAL NOT NULL, `width` REAL NOT NULL, `height` REAL NOT NULL, `zoom_x` REAL NOT NULL, `zoom_y` REAL NOT NULL, `zoom_scale` REAL NOT NULL DEFAULT 1, `is_round` INTEGER NOT NULL, `frame_size` INTEGER NOT NULL, `frame_color` INTEGER NOT NULL, `frame_drawable` INTEGER NOT NULL DEFAULT -1, `mat_size` INTEGER NOT NULL, `mat_color` INTEGER NOT NULL, `shadow_size` INTEGER NOT NULL, `shadow_type` TEXT NOT NULL, `is_png_mode` INTEGER NOT NULL, FOREIGN KEY(`project_id`) REFERENCES `project`(`uuid`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_picture_project_id` ON `picture` (`project_id`)");
        // room_master_table holds a single row with id 42, and INSERT OR REPLACE overwrites that
        // row instead of adding a second one if this runs again.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'cd29026456d9f172c98e126ae6cb324d')");
      }

      @Override
      public void dropAllTables(androidx.sqlite.db.SupportSQLiteDatabase _db) {
        // Must drop every table that the create method makes, and afterwards it notifies each
        // registered callback in mCallbacks.
        _db.execSQL("DROP TABLE IF EXISTS `room_picture`");
        // page is dropped even though no migration in AppDatabase ever creates it; only
        // createAllTables does.
        _db.execSQL("DROP TABLE IF EXISTS `page`");
        _db.execSQL("DROP TABLE IF EXISTS `project`");
        _db.execSQL("DROP TABLE IF EXISTS `picture`");
        // mCallbacks may be null. Its size is read once, before the callbacks run in list order.
        if (AppDatabase_Impl.this.mCallbacks != null) {
          for (int _i = 0, _size = AppDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
            AppDatabase_Impl.this.mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      // Only notifies the registered callbacks, in list order; the tables themselves are made in
      // createAllTables.
      @Override
      public void onCreate(androidx.sqlite.db.SupportSQLiteDatabase _db) {
        if (AppDatabase_Impl.this.mCallbacks != null) {
          for (int _i = 0, _size = AppDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
            AppDatabase_Impl.this.mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(androidx.sqlite.db.SupportSQLiteDatabase _db) {
        // Stored first so that the tracker set up below and the callbacks work on this connection.
        AppDatabase_Impl.this.mDatabase = _db;
        // SQLite leaves foreign keys off on each new connection. Without this line, deleting a
        // room_picture or project row would leave its children in place and not cascade.
        _db.execSQL("PRAGMA foreign_keys = ON");
        // Set up before the callbacks run, so any change a callback makes is already seen by
        // observers.
        AppDatabase_Impl.this.internalInitInvalidationTracker(_db);
        if (AppDatabase_Impl.this.mCallbacks != null) {
          for (int _i = 0, _size = AppDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
            AppDatabase_Impl.this.mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      // Nothing needs to happen once the migrations have finished.
      @Override
      public void onPostMigrate(androidx.sqlite.db.SupportSQLiteDatabase _db) {
      }

      @Override
      public void onPreMigrate(androidx.sqlite.db.SupportSQLiteDatabase _db) {
        // Runs before the registered migrations execute.
        androidx.room.util.DBUtil.dropFtsSyncTriggers(_db);
      }

      // Each table is checked in turn: room_picture, page, project, picture. For each one, this
      // builds the expected TableInfo, reads the actual one from the file, and returns at the
      // first mismatch with a message showing both. In each Column, true means NOT NULL and a 1 in
      // the fourth argument marks uuid as the first primary-key column.
      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(androidx.sqlite.db.SupportSQLiteDatabase _db) {
        // The capacity of 12 equals the number of columns put into the map below.
        final HashMap<String, androidx.room.util.TableInfo.Column> _columnsRoomPicture = new HashMap<String, androidx.room.util.TableInfo.Column>(12);
        _columnsRoomPicture.put("uuid", new androidx.room.util.TableInfo.Column("uuid", "INTEGER", true, 1, null, 1));
        _columnsRoomPicture.put("display_unit", new androidx.room.util.TableInfo.Column("display_unit", "INTEGER", false, 0, null, 1));
        _columnsRoomPicture.put("file_name", new androidx.room.util.TableInfo.Column("file_name", "TEXT", false, 0, null, 1));
        _columnsRoomPicture.put("is_user_picture", new androidx.room.util.TableInfo.Column("is_user_picture", "INTEGER", false, 0, null, 1));
        _columnsRoomPicture.put("position", new androidx.room.util.TableInfo.Column("position", "INTEGER", true, 0, null, 1));
        _columnsRoomPicture.put("default_position", new androidx.room.util.TableInfo.Column("default_position", "INTEGER", true, 0, null, 1));
        _columnsRoomPicture.put("line_width", new androidx.room.util.TableInfo.Column("line_width", "REAL", true, 0, null, 1));
        _columnsRoomPicture.put("line_real_width", new androidx.room.util.TableInfo.Column("line_real_width", "REAL", true, 0, null, 1));
        _columnsRoomPicture.put("positionX", new androidx.room.util.TableInfo.Column("positionX", "REAL", true, 0, null, 1));
        _columnsRoomPicture.put("positionY", new androidx.room.util.TableInfo.Column("positionY", "REAL", true, 0, null, 1));
        _columnsRoomPicture.put("date_added", new androidx.room.util.TableInfo.Column("date_added", "TEXT", false, 0, null, 1));
        // The expected default is the text "0", which has to equal the default written in the DDL
        // for the comparison to pass.
        _columnsRoomPicture.put("is_free", new androidx.room.util.TableInfo.Column("is_free", "INTEGER", true, 0, "0", 1));
        final HashSet<androidx.room.util.TableInfo.ForeignKey> _foreignKeysRoomPicture = new HashSet<androidx.room.util.TableInfo.ForeignKey>(0);
        final HashSet<androidx.room.util.TableInfo.Index> _indicesRoomPicture = new HashSet<androidx.room.util.TableInfo.Index>(0);
        final androidx.room.util.TableInfo _infoRoomPicture = new androidx.room.util.TableInfo("room_picture", _columnsRoomPicture, _foreignKeysRoomPicture, _indicesRoomPicture);
        // Reads the columns, foreign keys and indices that the file actually has for this table.
        final androidx.room.util.TableInfo _existingRoomPicture = androidx.room.util.TableInfo.read(_db, "room_picture");
        // Equality covers the columns, foreign keys and indices together, so a difference in any
        // one of them makes the file invalid.
        if (! _infoRoomPicture.equals(_existingRoomPicture)) {
          return new RoomOpenHelper.ValidationResult(false, "room_picture(com.veldanor.veldanorApp.data.RoomPicture).\n"
                  + " Expected:\n" + _infoRoomPicture + "\n"
                  + " Found:\n" + _existingRoomPicture);
        }
        final HashMap<String, androidx.room.util.TableInfo.Column> _columnsPage = new HashMap<String, androidx.room.util.TableInfo.Column>(8);
        _columnsPage.put("uuid", new androidx.room.util.TableInfo.Column("uuid", "INTEGER", true, 1, null, 1));
        _columnsPage.put("room_uuid", new androidx.room.util.TableInfo.Column("room_uuid", "INTEGER", true, 0, null, 1));
        _columnsPage.put("group_uuid", new androidx.room.util.TableInfo.Column("group_uuid", "INTEGER", true, 0, null, 1));
        _columnsPage.put("screenshot_file_name", new androidx.room.util.TableInfo.Column("screenshot_file_name", "TEXT", false, 0, null, 1));
        _columnsPage.put("position", new androidx.room.util.TableInfo.Column("position", "INTEGER", true, 0, null, 1));
        _columnsPage.put("name", new androidx.room.util.TableInfo.Column("name", "TEXT", false, 0, null, 1));
        _columnsPage.put("is_locked", new androidx.room.util.TableInfo.Column("is_locked", "INTEGER", false, 0, null, 1));
        // page keeps date_last_change as TEXT, unlike project.
        _columnsPage.put("date_last_change", new androidx.room.util.TableInfo.Column("date_last_change", "TEXT", false, 0, null, 1));
        final HashSet<androidx.room.util.TableInfo.ForeignKey> _foreignKeysPage = new HashSet<androidx.room.util.TableInfo.ForeignKey>(0);
        final HashSet<androidx.room.util.TableInfo.Index> _indicesPage = new HashSet<androidx.room.util.TableInfo.Index>(0);
        final androidx.room.util.TableInfo _infoPage = new androidx.room.util.TableInfo("page", _columnsPage, _foreignKeysPage, _indicesPage);
        final androidx.room.util.TableInfo _existingPage = androidx.room.util.TableInfo.read(_db, "page");
        if (! _infoPage.equals(_existingPage)) {
          return new RoomOpenHelper.ValidationResult(false, "page(com.veldanor.veldanorApp.data.Page).\n"
                  + " Expected:\n" + _infoPage + "\n"
                  + " Found:\n" + _existingPage);
        }
        final HashMap<String, androidx.room.util.TableInfo.Column> _columnsProject = new HashMap<String, androidx.room.util.TableInfo.Column>(4);
        _columnsProject.put("uuid", new androidx.room.util.TableInfo.Column("uuid", "INTEGER", true, 1, null, 1));
        _columnsProject.put("room_id", new androidx.room.util.TableInfo.Column("room_id", "INTEGER", true, 0, null, 1));
        _columnsProject.put("project_name", new androidx.room.util.TableInfo.Column("project_name", "TEXT", false, 0, null, 1));
        // INTEGER here matches the retyping done in MIGRATION_5_6; a file still holding the TEXT
        // column would fail this check.
        _columnsProject.put("date_last_change", new androidx.room.util.TableInfo.Column("date_last_change", "INTEGER", false, 0, null, 1));
        final HashSet<androidx.room.util.TableInfo.ForeignKey> _foreignKeysProject = new HashSet<androidx.room.util.TableInfo.ForeignKey>(1);
        // The arguments are the referenced table, the action on delete, the action on update, the
        // local columns and the referenced columns, matching the FOREIGN KEY clause in
        // createAllTables.
        _foreignKeysProject.add(new androidx.room.util.TableInfo.ForeignKey("room_picture", "CASCADE", "NO ACTION",Arrays.asList("room_id"),Arrays.asList("uuid")));
        final HashSet<androidx.room.util.TableInfo.Index> _indicesProject = new HashSet<androidx.room.util.TableInfo.Index>(1);
        // false means the index is not unique, so many projects can share one room_id.
        _indicesProject.add(new androidx.room.util.TableInfo.Index("index_project_room_id", false, Arrays.asList("room_id")));
        final androidx.room.util.TableInfo _infoProject = new androidx.room.util.TableInfo("project", _columnsProject, _foreignKeysProject, _indicesProject);
        final androidx.room.util.TableInfo _existingProject = androidx.room.util.TableInfo.read(_db, "project");
        if (! _infoProject.equals(_existingProject)) {
          return new RoomOpenHelper.ValidationResult(false, "project(com.veldanor.veldanorApp.data.ProjectEntity).\n"
                  + " Expected:\n" + _infoProject + "\n"
                  + " Found:\n" + _existingProject);
        }
        final HashMap<String, androidx.room.util.TableInfo.Column> _columnsPicture = new HashMap<String, androidx.room.util.TableInfo.Column>(20);
        _columnsPicture.put("uuid", new androidx.room.util.TableInfo.Column("uuid", "INTEGER", true, 1, null, 1));
        _columnsPicture.put("project_id", new androidx.room.util.TableInfo.Column("project_id", "INTEGER", true, 0, null, 1));
        _columnsPicture.put("name", new androidx.room.util.TableInfo.Column("name", "TEXT", true, 0, null, 1));
        _columnsPicture.put("pos_x", new androidx.room.util.TableInfo.Column("pos_x", "REAL", true, 0, null, 1));
        _columnsPicture.put("pos_y", new androidx.room.util.TableInfo.Column("pos_y", "REAL", true, 0, null, 1));
        _columnsPicture.put("rotation", new androidx.room.util.TableInfo.Column("rotation", "REAL", true, 0, null, 1));
        _columnsPicture.put("width", new androidx.room.util.TableInfo.Column("width", "REAL", true, 0, null, 1));
        _columnsPicture.put("height", new androidx.room.util.TableInfo.Column("height", "REAL", true, 0, null, 1));
        _columnsPicture.put("zoom_x", new androidx.room.util.TableInfo.Column("zoom_x", "REAL", true, 0, null, 1));
        _columnsPicture.put("zoom_y", new androidx.room.util.TableInfo.Column("zoom_y", "REAL", true, 0, null, 1));
        // Default "1" matches both createAllTables and MIGRATION_7_8.
        _columnsPicture.put("zoom_scale", new androidx.room.util.TableInfo.Column("zoom_scale", "REAL", true, 0, "1", 1));
        _columnsPicture.put("is_round", new androidx.room.util.TableInfo.Column("is_round", "INTEGER", true, 0, null, 1));
        _columnsPicture.put("frame_size", new androidx.room.util.TableInfo.Column("frame_size", "INTEGER", true, 0, null, 1));
        _columnsPicture.put("frame_color", new androidx.room.util.TableInfo.Column("frame_color", "INTEGER", true, 0, null, 1));
        // Default "-1" matches both createAllTables and MIGRATION_5_6.
        _columnsPicture.put("frame_drawable", new androidx.room.util.TableInfo.Column("frame_drawable", "INTEGER", true, 0, "-1", 1));
        _columnsPicture.put("mat_size", new androidx.room.util.TableInfo.Column("mat_size", "INTEGER", true, 0, null, 1));
        _columnsPicture.put("mat_color", new androidx.room.util.TableInfo.Column("mat_color", "INTEGER", true, 0, null, 1));
        _columnsPicture.put("shadow_size", new androidx.room.util.TableInfo.Column("shadow_size", "INTEGER", true, 0, null, 1));
        _columnsPicture.put("shadow_type", new androidx.room.util.TableInfo.Column("shadow_type", "TEXT", true, 0, null, 1));
        _columnsPicture.put("is_png_mode", new androidx.room.util.TableInfo.Column("is_png_mode", "INTEGER", true, 0, null, 1));
        final HashSet<androidx.room.util.TableInfo.ForeignKey> _foreignKeysPicture = new HashSet<androidx.room.util.TableInfo.ForeignKey>(1);
        _foreignKeysPicture.add(new androidx.room.util.TableInfo.ForeignKey("project", "CASCADE", "NO ACTION",Arrays.asList("project_id"),Arrays.asList("uuid")));
        final HashSet<androidx.room.util.TableInfo.Index> _indicesPicture = new HashSet<androidx.room.util.TableInfo.Index>(1);
        _indicesPicture.add(new androidx.room.util.TableInfo.Index("index_picture_project_id", false, Arrays.asList("project_id")));
        final androidx.room.util.TableInfo _infoPicture = new androidx.room.util.TableInfo("picture", _columnsPicture, _foreignKeysPicture, _indicesPicture);
        final androidx.room.util.TableInfo _existingPicture = androidx.room.util.TableInfo.read(_db, "picture");
        if (! _infoPicture.equals(_existingPicture)) {
          return new RoomOpenHelper.ValidationResult(false, "picture(com.veldanor.veldanorApp.data.PictureEntity).\n"
                  + " Expected:\n" + _infoPicture + "\n"
                  + " Found:\n" + _existingPicture);
        }
        // Reached only when all four tables matched.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "cd29026456d9f172c98e126ae6cb324d", "2939c603b3f72f872d431ee9143ca638");
    // Passes the database name and the Room open helper as the callback, so the open, create and
    // upgrade events reach the delegate above.
    final androidx.sqlite.db.SupportSQLiteOpenHelper.Configuration.Builder _sqliteConfigBuilder = androidx.sqlite.db.SupportSQLiteOpenHelper.Configuration.builder(configuration.context);
    _sqliteConfigBuilder.name(configuration.name);
    _sqliteConfigBuilder.callback(openHelper);
    final androidx.sqlite.db.SupportSQLiteOpenHelper.Configuration _sqliteConfig = _sqliteConfigBuilder.build();
    return configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
  }

  @Override
  protected androidx.room.InvalidationTracker createInvalidationTracker() {
    // Both maps are empty because nothing in this schema declares full-text tables or views.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // Only these four tables can be observed; a query on any other table would never be refreshed
    // by the tracker.
    return new androidx.room.InvalidationTracker(this, _shadowTablesMap, _viewTables, "room_picture","page","project","picture");
  }

  @Override
  public void clearAllTables() {
    // Checks the calling thread before doing any work.
    super.assertNotMainThread();
    final androidx.sqlite.db.SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      // Defers foreign-key checks until commit, so deleting room_picture before project and
      // picture can't fail halfway; by commit all four tables are empty and nothing is left
      // dangling.
      _db.execSQL("PRAGMA defer_foreign_keys = TRUE");
      _db.execSQL("DELETE FROM `room_picture`");
      _db.execSQL("DELETE FROM `page`");
      _db.execSQL("DELETE FROM `project`");
      _db.execSQL("DELETE FROM `picture`");
      super.setTransactionSuccessful();
    } finally {
      // In finally so the transaction is closed even if a DELETE throws. The changes are rolled
      // back unless setTransactionSuccessful was reached.
      super.endTransaction();
      // Checkpoints the write-ahead log so the deletions are written into the main file before it
      // is compacted.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // SQLite refuses to run VACUUM inside a transaction, so it is skipped while an outer
      // transaction is still open.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  /**
   * Double-checked creation: the unlocked read serves every call after the first, and the locked
   * re-check ensures only one PictureDaoImpl is ever stored. The lock is this object, shared with
   * the other two accessors.
   */
  @Override
  public PictureDao pictureDao() {
    if (pictureDao != null) {
      return pictureDao;
    } else {
      synchronized(this) {
        if(pictureDao == null) {
          pictureDao = new PictureDaoImpl(this);
        }
        return pictureDao;
      }
    }
  }

  /**
   * Creation follows the same double-checked pattern.
   */
  @Override
  public ProjectDao projectDao() {
    if (projectDao != null) {
      return projectDao;
    } else {
      synchronized(this) {
        if(projectDao == null) {
          projectDao = new com.veldanor.veldanorApp.data.ProjectDaoImpl(this);
        }
        return projectDao;
      }
    }
  }

  /**
   * Returns a PictureDaoImpl2 through the PictureDao2 type, created once under the same lock.
   */
  @Override
  public PictureDao2 pageDao() {
    if (pageDao != null) {
      return pageDao;
    } else {
      synchronized(this) {
        if(pageDao == null) {
          pageDao = new com.veldanor.veldanorApp.data.PictureDaoImpl2(this);
        }
        return pageDao;
      }
    }
  }
}
