package com.veldanor.veldanorApp.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import app.data.ImageEditor;
import app.data.ProjectStore;
import app.viewmodel.WallpaperViewModel;
import com.veldanor.lite.TestSupport;
import java.io.File;
import java.util.Date;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules J8 rests on: which project is the last changed, delete cascading, a project without pictures. */
@RunWith(RobolectricTestRunner.class)
public class ProjectDaoTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final AppDatabase db = AppDatabase.getInstance(app);
    private final ProjectDao projects = db.roomPictureDao();

    @After
    public void tearDown() throws Exception {
        TestSupport.resetDatabase();
    }

    private long room(String fileName) {
        db.pageDao().insert(new RoomPicture(fileName, false, 1, 100, 50, 0, 0, true));
        return db.pageDao().getByFileName(fileName).getUuid();
    }

    private long project(long roomId, long time) {
        return projects.insert(new Project(roomId, "p" + time, new Date(time)));
    }

    private Picture picture(long projectId) {
        Picture picture = new Picture(projectId, "a.png", 0, 0, 0, 50, 40, 0, 0, 1, false, 0, 0, 0, 0, 0, 4,
                ImageEditor.Corner.ALL, false);
        picture.setUuid(db.pictureDao().insert(picture));
        return picture;
    }

    @Test
    public void lastChangedProjectIsTheNewestDateAndASavedEditMovesItThere() throws Exception {
        WallpaperViewModel model = new WallpaperViewModel(app);
        assertNull(TestSupport.value(model.getAllItems()).getStore());

        long a = room("a.jpg");
        long first = project(a, 1000);
        project(room("b.jpg"), 3000);
        project(a, 2000);
        ProjectStore current = TestSupport.value(model.getAllItems());
        assertEquals(3000, current.getStore().getDateLastChange().getTime());
        assertEquals("b.jpg", current.getProject().getFileName());

        Picture picture = picture(first);
        picture.setPosX(90);
        model.recordView(picture);
        current = TestSupport.value(model.getAllItems());
        assertEquals(first, current.getStore().getUuid());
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
            assertTrue(file.getParentFile().mkdirs() && file.createNewFile());
        }

        projects.deleteById(gone);
        ProjectStore.deleteProject(app, gone);

        assertNull(TestSupport.value(projects.getProject(gone)));
        assertNull(TestSupport.value(db.pictureDao().getById(one.getUuid())));
        assertNull(TestSupport.value(db.pictureDao().getById(two.getUuid())));
        assertNotNull(TestSupport.value(db.pictureDao().getById(other.getUuid())));
        assertEquals(1, TestSupport.value(projects.getAll()).size());
        assertFalse(ProjectStore.getProjectDir(app, gone).exists());
        assertTrue(new File(ProjectStore.getPicturesDir(app, kept), "a.png").exists());
    }

    @Test
    public void aProjectWithoutPicturesLoadsWithAnEmptyListAndDeletesWithoutAFolder() throws Exception {
        long id = project(room("a.jpg"), 1000);

        for (ProjectStore store : new ProjectStore[]{
                TestSupport.value(projects.getProject(id)), TestSupport.value(projects.getCurrentProject())}) {
            assertEquals(id, store.getStore().getUuid());
            assertEquals("a.jpg", store.getProject().getFileName());
            assertTrue(store.getPictures().isEmpty());
        }

        projects.deleteById(id);
        ProjectStore.deleteProject(app, id);
        assertNull(TestSupport.value(projects.getCurrentProject()).getStore());
    }
}
