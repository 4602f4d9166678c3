/*
 * Checks the first start of the wall screen on an empty database: the bundled rooms are stored as
 * rows, and a project named Default is created on the black wall and loaded. Loading is awaited
 * through the "PROJECT: Default" toast before the database is read, and the database is reset
 * afterwards.
 */
package com.veldanor.veldanorApp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import app.data.ProjectStore;
import com.veldanor.lite.TestSupport;
import com.veldanor.veldanorApp.data.AppDatabase;
import com.veldanor.veldanorApp.data.RoomPicture;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The first run imports the bundled rooms, creates project "Default" on the black wall and loads it. */
@RunWith(RobolectricTestRunner.class)
public class WallActivityStartTest {

    @After
    public void tearDown() throws Exception {
        TestSupport.resetDatabase();
    }

    @Test
    public void firstRunImportsRoomsAndLoadsDefaultProject() throws Exception {
        WallActivity activity = Robolectric.buildActivity(WallActivity.class).setup().get();
        TestSupport.idleUntil(() -> "PROJECT: Default".equals(ShadowToast.getTextOfLatestToast()));

        AppDatabase db = AppDatabase.getInstance(activity);
        assertNotNull(db.pageDao().getByFileName("default_room.jpg"));
        RoomPicture black = db.pageDao().getByFileName("default_black.jpg");
        assertNotNull(black);
        // A lower bound, so more bundled rooms still pass.
        assertTrue(db.pageDao().getAll().size() >= 7);

        ProjectStore current = TestSupport.value(db.projectDao().getCurrentProject());
        assertEquals("Default", current.getProject().getProjectName());
        // The project links to its wall by the room row's uuid.
        assertEquals(black.getUuid(), current.getProject().getRoomId());
        assertEquals("PROJECT: Default", ShadowToast.getTextOfLatestToast());
    }
}
