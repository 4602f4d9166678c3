/*
 * Provides one process-wide Room database stored in the file db_wall_picture, plus the migrations
 * that bring an older file up to schema version 8. getInstance builds the database at most once
 * and registers every migration, so Room can run them one after another in version order. For
 * example, a version 5 file runs 5→6, then 6→7, then 7→8. The DAO accessors are abstract, and
 * AppDatabase_Impl implements them. Main-thread queries are allowed, so callers may read and write
 * on the UI thread.
 */
package com.veldanor.veldanorApp.data;

import android.content.Context;

public abstract class AppDatabase extends androidx.room.RoomDatabase {
    /**
     * Volatile so that a thread reading it outside the lock sees the fully built database that
     * another thread published, not a partly built one.
     */
    private static volatile AppDatabase instance;

    /**
     * Each accessor returns the DAO for one group of tables; the subclass creates each DAO on
     * first use and then reuses it.
     */
    public abstract ProjectDao projectDao();
    public abstract PictureDao pictureDao();
    public abstract PictureDao2 pageDao();


    /**
     * After the first successful call this returns the cached database without locking. Only the
     * context passed on that first call is used to build it; contexts passed later are ignored.
     */
    public static AppDatabase getInstance(Context context) {
        if (instance != null) {
            return instance;
        } else {
            synchronized (AppDatabase.class) {
                // Checked again under the lock because two threads can both pass the outer null
                // check; without this, both would build a database and one would overwrite the
                // other.
                if (instance == null) {
                    // The migrations cover every step from 1 to 8. If an old file's version had no
                    // path to 8, Room would fail when opening it instead of upgrading it.
                    instance = androidx.room.Room.databaseBuilder(context, AppDatabase.class, "db_wall_picture")
                            .allowMainThreadQueries()
                            .addMigrations(MIGRATION_1_2, MIGRATION_2_3, MIGRATION_3_4, MIGRATION_4_5, MIGRATION_5_6, MIGRATION_6_7, MIGRATION_7_8)
                            .build();
                }
                return instance;
            }
        }
    }

    /**
     * SQLite only accepts ADD COLUMN with NOT NULL when a default is given, so every existing row
     * gets -1 in both new columns.
     */
    static final androidx.room.migration.Migration MIGRATION_1_2 = new androidx.room.migration.Migration(1, 2) {
        @Override
        public void migrate(androidx.sqlite.db.SupportSQLiteDatabase db) {
            db.execSQL("ALTER TABLE room_picture ADD COLUMN position INTEGER NOT NULL DEFAULT -1");
            db.execSQL("ALTER TABLE room_picture ADD COLUMN default_position INTEGER NOT NULL DEFAULT -1");
        }
    };

    static final androidx.room.migration.Migration MIGRATION_2_3 = new androidx.room.migration.Migration(2, 3) {
        @Override
        public void migrate(androidx.sqlite.db.SupportSQLiteDatabase db) {
            // The column is nullable with no default, so rows that already exist get NULL.
            db.execSQL("ALTER TABLE room_picture ADD COLUMN date_added VARCHAR(12)");
        }
    };

    static final androidx.room.migration.Migration MIGRATION_3_4 = new androidx.room.migration.Migration(3, 4) {
        @Override
        public void migrate(androidx.sqlite.db.SupportSQLiteDatabase db) {
            // Rows that already exist get 0.
            db.execSQL("ALTER TABLE room_picture ADD COLUMN is_free INTEGER NOT NULL DEFAULT 0");
        }
    };

    // Migration 4 -> 5: tables project and picture
    static final androidx.room.migration.Migration MIGRATION_4_5 = new androidx.room.migration.Migration(4, 5) {
        @Override
        public void migrate(androidx.sqlite.db.SupportSQLiteDatabase db) {
            // Each project row points at a room_picture row. Deleting that room_picture removes
            // its projects, but only while foreign keys are enforced on the connection, which
            // AppDatabase_Impl turns on when the database opens.
            db.execSQL("CREATE TABLE IF NOT EXISTS project(" +
                    "'uuid' INTEGER NOT NULL, " +
                    "'room_id' INTEGER NOT NULL, " +
                    "'project_name' TEXT, " +
                    "'date_last_change' TEXT, " +
                    "PRIMARY KEY('uuid'), " +
                    "FOREIGN KEY('room_id') REFERENCES room_picture('uuid') ON DELETE CASCADE)");

            // Indexes room_id so lookups by parent and the cascade delete don't scan the whole
            // project table.
            db.execSQL("CREATE INDEX index_project_room_id ON project(room_id)");

            // Each picture points at a project, which completes the cascade chain room_picture →
            // project → picture.
            db.execSQL("CREATE TABLE IF NOT EXISTS picture(" +
                    "'uuid' INTEGER NOT NULL, " +
                    "'project_id' INTEGER NOT NULL, " +
                    "'pos_x' REAL NOT NULL, " +
                    "'pos_y' REAL NOT NULL, " +
                    "'rotation' REAL NOT NULL, " +
                    "'width' REAL NOT NULL, " +
                    "'height' REAL NOT NULL, " +
                    "'zoom' REAL NOT NULL, " +
                    "'is_round' INTEGER NOT NULL, " +
                    "'frame_size' INTEGER NOT NULL, " +
                    "'frame_color' INTEGER NOT NULL, " +
                    "'mat_size' INTEGER NOT NULL, " +
                    "'mat_color' INTEGER NOT NULL, " +
                    "'shadow_size' INTEGER NOT NULL, " +
                    "'shadow_type' TEXT NOT NULL, " +
                    "'is_png_mode' INTEGER NOT NULL, " +
                    "PRIMARY KEY('uuid'), " +
                    "FOREIGN KEY('project_id') REFERENCES project('uuid') ON DELETE CASCADE)");
            db.execSQL("CREATE INDEX index_picture_project_id ON picture(project_id)");
        }
    };

    // Migration 5 -> 6
    static final androidx.room.migration.Migration MIGRATION_5_6 = new androidx.room.migration.Migration(5, 6) {
        // The INSERT leaves out frame_drawable, so every copied picture gets that column's default
        // of -1, while name is set to the empty string and zoom_x and zoom_y to 0. The rebuilt
        // table keeps the same columns and keys, so foreign keys pointing at picture stay valid
        // once the rename is done.
        @Override
        public void migrate(androidx.sqlite.db.SupportSQLiteDatabase db) {
            // SQLite's ALTER TABLE cannot drop or retype columns, so each table is rebuilt in
            // order: create the copy, fill it from the old table, drop the old table, rename the
            // copy. The drop also removes the old index, which is why the index is created again
            // after the rename.
            db.execSQL("BEGIN TRANSACTION");

            // create new database schema table picture2 without field 'zoom'
            db.execSQL("CREATE TABLE IF NOT EXISTS picture2(" +
                    "'uuid' INTEGER NOT NULL, " +
                    "'project_id' INTEGER NOT NULL, " +
                    "'name' TEXT NOT NULL, " +
                    "'pos_x' REAL NOT NULL, " +
                    "'pos_y' REAL NOT NULL, " +
                    "'rotation' REAL NOT NULL, " +
                    "'width' REAL NOT NULL, " +
                    "'height' REAL NOT NULL, " +
                    "'zoom_x' REAL NOT NULL, " +
                    "'zoom_y' REAL NOT NULL, " +

                    "'is_round' INTEGER NOT NULL, " +
                    "'frame_size' INTEGER NOT NULL, " +
                    "'frame_color' INTEGER NOT NULL, " +
                    "'frame_drawable' INTEGER NOT NULL DEFAULT -1, " +

                    "'mat_size' INTEGER NOT NULL, " +
                    "'mat_color' INTEGER NOT NULL, " +
                    "'shadow_size' INTEGER NOT NULL, " +
                    "'shadow_type' TEXT NOT NULL, " +
                    "'is_png_mode' INTEGER NOT NULL, " +
                    "PRIMARY KEY('uuid'), " +
                    "FOREIGN KEY('project_id') REFERENCES project('uuid') ON DELETE CASCADE)");

            // copy the rows; version 5 stored no name and no zoom centre (0 means none)
            db.execSQL("INSERT INTO picture2 (uuid, project_id, name, pos_x, pos_y, rotation, width, height, zoom_x, zoom_y, "
                    + "is_round, frame_size, frame_color, mat_size, mat_color, shadow_size, shadow_type, is_png_mode) "
                    + "SELECT uuid, project_id, '', pos_x, pos_y, rotation, width, height, 0, 0, "
                    + "is_round, frame_size, frame_color, mat_size, mat_color, shadow_size, shadow_type, is_png_mode FROM picture");

            // delete old table
            db.execSQL("DROP TABLE picture");

            // rename new table
            db.execSQL("ALTER TABLE picture2 RENAME TO picture");

            // create index in table
            db.execSQL("CREATE INDEX index_picture_project_id ON picture(project_id)");
            // finish transaction
            db.execSQL("COMMIT");

            // create new database schema table project2 with 'date_last_change' as INTEGER
            db.execSQL("BEGIN TRANSACTION");

            // The copy keeps uuid, room_id and the name unchanged; only the declared type of
            // date_last_change changes, which makes it match the INTEGER column that
            // AppDatabase_Impl validates.
            db.execSQL("CREATE TABLE project2("
                    + "'uuid' INTEGER NOT NULL, "
                    + "'room_id' INTEGER NOT NULL, "
                    + "'project_name' TEXT, "
                    + "'date_last_change' INTEGER,"
                    +   "PRIMARY KEY('uuid'), "
                    +   "FOREIGN KEY('room_id') REFERENCES room_picture('uuid') ON DELETE CASCADE)"
            );
            // copy the rows; numeric text in date_last_change becomes INTEGER by the column's affinity
            db.execSQL("INSERT INTO project2 (uuid, room_id, project_name, date_last_change) "
                    + "SELECT uuid, room_id, project_name, date_last_change FROM project");

            // delete old table
            db.execSQL("DROP TABLE project");

            // rename new table
            db.execSQL("ALTER TABLE project2 RENAME TO project");

            // create index in table
            db.execSQL("CREATE INDEX index_project_room_id ON project(room_id)");
            // finish transaction
            db.execSQL("COMMIT");
        }
    };

    // Migration 6 -> 7
    static final androidx.room.migration.Migration MIGRATION_6_7 = new androidx.room.migration.Migration(6, 7) {
        // Still registered even though it is empty, so that a version 6 file has a path to version
        // 7 and Room doesn't reject it.
        @Override
        public void migrate(androidx.sqlite.db.SupportSQLiteDatabase db) {
            // no schema changes
        }
    };

    // Migration 7 -> 8
    static final androidx.room.migration.Migration MIGRATION_7_8 = new androidx.room.migration.Migration(7, 8) {
        // Existing pictures get a zoom_scale of 1. The default text "1" has to stay identical to
        // the one AppDatabase_Impl expects, or schema validation fails.
        @Override
        public void migrate(androidx.sqlite.db.SupportSQLiteDatabase db) {
            // Add field zoom_scale
            db.execSQL("ALTER TABLE picture ADD COLUMN zoom_scale REAL NOT NULL DEFAULT 1");
        }
    };
}
