/*
 * Drives the wall screen and the project list through Robolectric to check that projects open,
 * rename and delete, and that a restart reloads the project changed last. The test builds a
 * WallActivity and then works through helpers that click its buttons and feed results back through
 * its shadow. pickWall and addPicture answer the wall and picture pickers, and open goes through
 * projects to launch ProjectActivity, clicks a row and hands the list's result back to the wall.
 * The wall and started fields are state those helpers share, so wall must be set first and open
 * depends on projects having filled started. A toast reading "PROJECT: " plus a name marks a
 * project as loaded.
 */
package com.veldanor.veldanorApp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;
import app.data.ProjectStore;
import app.data.Settings;
import com.veldanor.lite.R;
import com.veldanor.lite.TestSupport;
import com.veldanor.veldanorApp.data.AppDatabase;
import com.veldanor.veldanorApp.data.Project;
import com.veldanor.veldanorApp.data.ProjectDao;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Date;
import java.util.GregorianCalendar;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Projects button -> ProjectActivity (555): open, rename, delete; a restart brings back the last changed project. */
@RunWith(RobolectricTestRunner.class)
public class ProjectActivityTest {
    /**
     * Used both to look up the FileProvider declaration for the test photo and to build its
     * content Uri, so it has to match the authority the app's provider declares.
     */
    private static final String AUTHORITY = "com.veldanor.lite.fileprovider";
    /**
     * Every helper clicks on this activity and receives results through its shadow; it is replaced
     * after the restart, so later lookups reach the new instance.
     */
    private WallActivity wall;

    @After
    public void tearDown() throws Exception {
        TestSupport.resetDatabase();
    }

    @Test
    public void threeProjectsOpenRenameDeleteAndRestart() throws Exception {
        // The controller is kept, not only the activity, so the same instance can be paused,
        // stopped and destroyed for the restart.
        ActivityController<WallActivity> first = Robolectric.buildActivity(WallActivity.class).setup();
        wall = first.get();
        TestSupport.idleUntil(() -> "PROJECT: Default".equals(ShadowToast.getTextOfLatestToast()));
        ProjectDao dao = AppDatabase.getInstance(wall).projectDao();
        Uri image = imageUri();
        pickWall("default_room.jpg");
        addPicture(image);
        // Lite offers no new-project button: B and C are stored as rows, then worked on through the UI.
        long black = AppDatabase.getInstance(wall).pageDao().getByFileName("default_black.jpg").getUuid();
        // B's generated id is kept for the deletion checks near the end.
        long b = dao.insert(new Project(black, "B", new Date(0)));
        // GregorianCalendar months count from 0, so month 0 comes back as 01 in the formatted date
        // checked next.
        dao.insert(new Project(black, "C", new GregorianCalendar(2020, 0, 31, 14, 30).getTime()));
        // open returns the list it clicked, and row 2 of it is C, whose date must show as
        // year-month-day hour:minute.
        assertEquals("2020-01-31 14:30", itemText(open(1, "B"), 2, R.id.tv_project_date));
        pickWall("dreamstime_xxl_8870099.jpg");
        addPicture(image);
        View picture = WallActivity.projects.getTrack(0).getContainer();
        // Moves B's picture 60 by 40 pixels, giving it a position that reopening B must restore.
        drag(picture, 60, 40);
        float movedX = picture.getTranslationX();
        long bPicture = TestSupport.value(dao.getProject(b)).getPictures().get(0).getUuid();
        open(2, "C");
        pickWall("dreamstime_xxl_9192990.jpg");

        // Reopening Default must bring back its own wall and its one picture; the list returned
        // was shown before the switch, so it still holds all three rows.
        ProjectActivity shown = open(0, "Default");
        assertEquals("default_room.jpg", Settings.getWallName());
        TestSupport.idleUntil(() -> WallActivity.projects.getCount() == 1);
        assertEquals(1, WallActivity.projects.getCount());
        assertEquals("Default", itemText(shown, 0, R.id.tv_project_name));
        assertEquals(3, ((RecyclerView) shown.findViewById(R.id.rv_projects)).getChildCount());
        open(1, "B");
        assertEquals("dreamstime_xxl_8870099.jpg", Settings.getWallName());
        TestSupport.idleUntil(() -> WallActivity.projects.getCount() == 1);
        // The restored translation is compared within half a pixel after being stored and loaded
        // again.
        assertEquals(movedX, WallActivity.projects.getTrack(0).getContainer().getTranslationX(), 0.5f);
        open(2, "C");
        assertEquals(0, WallActivity.projects.getCount());
        // This wall change is what the restart at the end expects to see again.
        pickWall("dreamstime_xxl_12612498.jpg");

        ProjectActivity list = projects();
        longPress(list, 0);
        // find walks the rename dialog's view tree to reach its text field without relying on the
        // dialog's layout.
        EditText name = find(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        name.setText("Living room");
        button(DialogInterface.BUTTON_POSITIVE);
        longPress(list, 2);
        // C is the open project, so choosing delete on it is refused with a toast and nothing is
        // removed.
        button(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(list.getString(R.string.project_open_no_delete), ShadowToast.getTextOfLatestToast());
        longPress(list, 1);
        // Deleting takes two presses: negative picks delete in the first dialog, positive confirms
        // in the one that follows.
        button(DialogInterface.BUTTON_NEGATIVE);
        button(DialogInterface.BUTTON_POSITIVE);
        TestSupport.idleUntil(() -> ((RecyclerView) list.findViewById(R.id.rv_projects)).getChildCount() == 2);
        assertEquals("Living room", itemText(list, 0, R.id.tv_project_name));
        assertEquals("C", itemText(list, 1, R.id.tv_project_name));
        // Deleting B removes its project row, its picture row and its folder on disk.
        assertNull(TestSupport.value(dao.getProject(b)));
        assertNull(TestSupport.value(AppDatabase.getInstance(wall).pictureDao().getById(bPicture)));
        assertFalse(ProjectStore.getProjectDir(wall, b).exists());

        // Restart on the same database file: the project changed last (C, by its new wall) comes back.
        first.pause().stop().destroy();
        // Closing the database before the rebuild makes the new WallActivity open it again and
        // read what the first run wrote.
        TestSupport.closeDatabase();
        wall = Robolectric.buildActivity(WallActivity.class).setup().get();
        TestSupport.idleUntil(() -> "PROJECT: C".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("PROJECT: C", ShadowToast.getTextOfLatestToast());
        assertEquals("dreamstime_xxl_12612498.jpg", Settings.getWallName());
        assertEquals(0, WallActivity.projects.getCount());
    }

    /**
     * Writes a 40 by 30 PNG into the app's projects directory, registers the FileProvider with
     * Robolectric and returns a content Uri for that file.
     */
    private Uri imageUri() throws Exception {
        File file = new File(wall.getDir("projects", 0), "photo.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Robolectric.buildContentProvider(FileProvider.class)
                .create(wall.getPackageManager().resolveContentProvider(AUTHORITY, PackageManager.GET_META_DATA));
        return FileProvider.getUriForFile(wall, AUTHORITY, file);
    }

    /**
     * Clicks the wall button and answers the request it started with an app wall of the given file
     * name, as the picker would, then idles so the wall can load.
     */
    private void pickWall(String name) throws Exception {
        wall.findViewById(R.id.wallBtn).performClick();
        Intent data = new Intent().putExtra(wall.getString(R.string.key_app_wall_id), name)
                .putExtra(wall.getString(R.string.key_app_wall), true);
        shadowOf(wall).receiveResult(shadowOf(wall).getNextStartedActivityForResult().intent, Activity.RESULT_OK, data);
        TestSupport.idle(20);
    }

    /**
     * Answers the picture picker, which must have been started with request code 111, with the
     * given Uri as the chosen image.
     */
    private void addPicture(Uri uri) throws Exception {
        wall.findViewById(R.id.pictureBtn).performClick();
        IntentForResult picker = shadowOf(wall).getNextStartedActivityForResult();
        assertEquals(111, picker.requestCode);
        shadowOf(wall).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(uri));
        TestSupport.idle(20);
    }

    /**
     * Filled by projects with the request that started ProjectActivity, so open can return the
     * list's result under that same request.
     */
    private IntentForResult started;

    /**
     * Builds ProjectActivity from the exact intent the wall started and waits until rows are
     * attached, because callers reach rows by position at once.
     */
    private ProjectActivity projects() throws Exception {
        wall.findViewById(R.id.projectsBtn).performClick();
        started = shadowOf(wall).getNextStartedActivityForResult();
        assertEquals(555, started.requestCode);
        ProjectActivity list = Robolectric.buildActivity(ProjectActivity.class, started.intent).setup().get();
        TestSupport.idleUntil(() -> ((RecyclerView) list.findViewById(R.id.rv_projects)).getChildCount() > 0);
        return list;
    }

    /**
     * Clicks a row, requires the list to finish, and passes its result code and intent to the
     * wall; it returns only after the toast names the expected project plus an extra idle, so that
     * project's pictures have time to appear.
     */
    private ProjectActivity open(int position, String name) throws Exception {
        ProjectActivity list = projects();
        ((RecyclerView) list.findViewById(R.id.rv_projects)).getChildAt(position).performClick();
        assertTrue(list.isFinishing());
        shadowOf(wall).receiveResult(started.intent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        TestSupport.idleUntil(() -> ("PROJECT: " + name).equals(ShadowToast.getTextOfLatestToast()));
        TestSupport.idle(20);
        assertEquals("PROJECT: " + name, ShadowToast.getTextOfLatestToast());
        return list;
    }

    /**
     * position counts attached child views, not adapter items, so it only reaches rows that are
     * laid out.
     */
    private static String itemText(ProjectActivity list, int position, int id) {
        return ((TextView) ((RecyclerView) list.findViewById(R.id.rv_projects)).getChildAt(position).findViewById(id)).getText().toString();
    }

    private static void longPress(ProjectActivity list, int position) {
        ((RecyclerView) list.findViewById(R.id.rv_projects)).getChildAt(position).performLongClick();
    }

    private static void button(int which) throws Exception {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        TestSupport.idle(5);
    }

    /**
     * Depth-first search that returns the first EditText below view, or null when there is none.
     */
    private static EditText find(View view) {
        if (view instanceof EditText) return (EditText) view;
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                EditText found = find(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Sends down, two moves and up 10 ms apart under one down time, from (5, 5) to dx, dy further
     * on; with 60 and 40 the points are (5,5), (35,25), (65,45) and (65,45), so the last move sits
     * on the end point.
     */
    private static void drag(View view, float dx, float dy) throws Exception {
        long t = SystemClock.uptimeMillis();
        float[][] points = {{5, 5}, {5 + dx / 2, 5 + dy / 2}, {5 + dx, 5 + dy}, {5 + dx, 5 + dy}};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < 4; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, actions[i], points[i][0], points[i][1], 0));
        }
        TestSupport.idle(10);
    }
}
