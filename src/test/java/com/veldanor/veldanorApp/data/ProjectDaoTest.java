/*
 * Runs Robolectric tests against the app's shared Room database, checking which project counts as
 * current, how deleting a project reaches its pictures and its folder, the upgrade from a version
 * 5 file, and a project with no pictures. Small helpers insert a room picture, a project and a
 * picture row, and hand back the generated ids that later steps depend on. The tests read LiveData
 * results through TestSupport.value. The database is reset after each test, so every test starts
 * without the rows the others inserted.
 */
package com.veldanor.veldanorApp.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;
import androidx.sqlite.db.framework.FrameworkSQLiteOpenHelperFactory;
import app.data.ImageEditor;
import app.data.ProjectStore;
import app.viewmodel.ProjectViewModel;
import com.veldanor.lite.TestSupport;
import java.io.File;
import java.util.Date;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules the projects screen rests on: which project is the last changed, delete cascading, a project without pictures. */
@RunWith(RobolectricTestRunner.class)
public class ProjectDaoTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final AppDatabase db = AppDatabase.getInstance(app);
    private final ProjectDao projects = db.projectDao();

    /**
     * Runs after every test, including failed ones, so rows and files from one test never reach
     * the next.
     */
    @After
    public void tearDown() throws Exception {
        TestSupport.resetDatabase();
    }

    /**
     * The insert's result is not used; the uuid is found again by file name, so each room in a
     * test gets a distinct file name.
     */
    private long room(String fileName) {
        db.pageDao().insert(new RoomPicture(fileName, false, 1, 100, 50, 0, 0, true));
        return db.pageDao().getByFileName(fileName).getUuid();
    }

    /**
     * The time serves as both the name and the last-change date, e.g. project(a, 1000) gives
     * "p1000" dated 1000 ms; insert returns the new id.
     */
    private long project(long roomId, long time) {
        return projects.insert(new Project(roomId, "p" + time, new Date(time)));
    }

    /**
     * The id returned by insert is written back, so getById and savePicture later address this
     * same row.
     */
    private Picture picture(long projectId) {
        Picture picture = new Picture(projectId, "a.png", 0, 0, 0, 50, 40, 0, 0, 1, false, 0, 0, 0, 0, 0, 4,
                ImageEditor.Corner.ALL, false);
        picture.setUuid(db.pictureDao().insert(picture));
        return picture;
    }

    @Test
    public void lastChangedProjectIsTheNewestDateAndASavedEditMovesItThere() throws Exception {
        ProjectViewModel model = new ProjectViewModel(app);
        // With no project at all, the current project is a store holding a null project, not a
        // null store.
        assertNull(TestSupport.value(model.getCurrentProject()).getProject());

        long a = room("a.jpg");
        // Dates 1000, 3000, 2000 go in out of order, so picking the 3000 one shows the choice
        // follows the date, not insertion order or id.
        long first = project(a, 1000);
        project(room("b.jpg"), 3000);
        project(a, 2000);
        ProjectStore current = TestSupport.value(model.getCurrentProject());
        assertEquals(3000, current.getProject().getDateLastChange().getTime());
        assertEquals("b.jpg", current.getRoomPicture().getFileName());

        Picture picture = picture(first);
        picture.setPosX(90);
        // For the first project to become current, saving its picture must move its date past
        // 3000.
        model.savePicture(picture);
        current = TestSupport.value(model.getCurrentProject());
        assertEquals(first, current.getProject().getUuid());
        assertEquals(90, current.getPictures().get(0).getPosX(), 0);
    }

    @Test
    public void deleteByIdTakesThePicturesAndDeleteProjectTheFolder() throws Exception {
        long a = room("a.jpg");
        long gone = project(a, 1000);
        long kept = project(a, 2000);
        Picture one = picture(gone);
        Picture two = picture(gone);
        Picture other = picture(kept);
        for (long id : new long[]{gone, kept}) {
            File file = new File(ProjectStore.getPicturesDir(app, id), "a.png");
            // mkdirs returns false for a folder that already exists, so this also proves each
            // project id gets its own pictures folder.
            assertTrue(file.getParentFile().mkdirs() && file.createNewFile());
        }

        // Removing the row and removing the folder are two separate calls; the test makes both, as
        // a caller must.
        projects.deleteById(gone);
        ProjectStore.deleteProject(app, gone);

        assertNull(TestSupport.value(projects.getProject(gone)));
        assertNull(TestSupport.value(db.pictureDao().getById(one.getUuid())));
        assertNull(TestSupport.value(db.pictureDao().getById(two.getUuid())));
        // Only the deleted project's pictures go; the other project's picture, sharing the same
        // room, stays.
        assertNotNull(TestSupport.value(db.pictureDao().getById(other.getUuid())));
        assertEquals(1, TestSupport.value(projects.getAll()).size());
        assertFalse(ProjectStore.getProjectDir(app, gone).exists());
        assertTrue(new File(ProjectStore.getPicturesDir(app, kept), "a.png").exists());
    }

    @Test
    public void aVersion5DatabaseKeepsItsProjectsAndPicturesOnTheWayTo8() throws Exception {
        // A plain SQLite helper, with no Room involved, writes a version 5 file under the name the
        // app's database opens, so the reads below go through the upgrade path.
        SupportSQLiteOpenHelper v5 = new FrameworkSQLiteOpenHelperFactory().create(SupportSQLiteOpenHelper.Configuration
                .builder(app).name("db_wall_picture").callback(new SupportSQLiteOpenHelper.Callback(5) {
                    @Override
                    public void onCreate(SupportSQLiteDatabase old) {
                        // The tables are created in their older form, then MIGRATION_4_5 brings
                        // them to version 5 before any rows go in.
                        old.execSQL("CREATE TABLE `room_picture` (`uuid` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `display_unit` INTEGER, `file_name` TEXT, `is_user_picture` INTEGER, `position` INTEGER NOT NULL, `default_position` INTEGER NOT NULL, `line_width` REAL NOT NULL, `line_real_width` REAL NOT NULL, `positionX` REAL NOT NULL, `positionY` REAL NOT NULL, `date_added` TEXT, `is_free` INTEGER NOT NULL DEFAULT 0)");
                        old.execSQL("CREATE TABLE `page` (`uuid` INTEGER NOT NULL, `room_uuid` INTEGER NOT NULL, `group_uuid` INTEGER NOT NULL, `screenshot_file_name` TEXT, `position` INTEGER NOT NULL, `name` TEXT, `is_locked` INTEGER, `date_last_change` TEXT, PRIMARY KEY(`uuid`))");
                        AppDatabase.MIGRATION_4_5.migrate(old);
                        old.execSQL("INSERT INTO room_picture (uuid, file_name, position, default_position, line_width, line_real_width, positionX, positionY) VALUES (1, 'a.jpg', 1, 1, 100, 50, 0, 0)");
                        // The date is stored as the text '1000', and the test expects it back as
                        // 1000 ms.
                        old.execSQL("INSERT INTO project VALUES (1, 1, 'old', '1000')");
                        old.execSQL("INSERT INTO picture VALUES (1, 1, 90, 40, 0, 50, 40, 1, 0, 0, 0, 0, 0, 4, 'ALL', 0)");
                    }

                    // Left empty: the file is new, so opening it at version 5 only runs onCreate.
                    @Override
                    public void onUpgrade(SupportSQLiteDatabase old, int from, int to) {
                    }
                }).build());
        // Opening the file runs onCreate; closing it releases the file before the app's database
        // opens it.
        v5.getWritableDatabase();
        v5.close();

        ProjectStore store = TestSupport.value(projects.getProject(1));
        assertEquals("old", store.getProject().getProjectName());
        assertEquals(1000, store.getProject().getDateLastChange().getTime());
        assertEquals("a.jpg", store.getRoomPicture().getFileName());
        assertEquals(90, store.getPictures().get(0).getPosX(), 0);
    }

    @Test
    public void aProjectWithoutPicturesLoadsWithAnEmptyListAndDeletesWithoutAFolder() throws Exception {
        long id = project(room("a.jpg"), 1000);

        // getProject and getCurrentProject must agree and give an empty list rather than null.
        for (ProjectStore store : new ProjectStore[]{
                TestSupport.value(projects.getProject(id)), TestSupport.value(projects.getCurrentProject())}) {
            assertEquals(id, store.getProject().getUuid());
            assertEquals("a.jpg", store.getRoomPicture().getFileName());
            assertTrue(store.getPictures().isEmpty());
        }

        projects.deleteById(id);
        // This project never had a folder, so deleteProject must also cope with none.
        ProjectStore.deleteProject(app, id);
        assertNull(TestSupport.value(projects.getCurrentProject()).getProject());
    }
}
