/*
 * Tests the wall picker screen through its buttons: switching between the app's walls and the
 * user's own, the create gate that leads to buying, the one-pick measure mode, delete mode, the
 * camera path and loading a picked user wall into the wall screen. Helpers from CreateWallTest
 * write JPEG files into the user walls folder, open the picker on user walls and answer the latest
 * dialog. A user wall counts as measured when a RoomPicture row with its file name exists beside
 * the file. positionOf finds a file's place in the grid, so no test depends on grid order.
 */
package com.veldanor.veldanorApp.activity;

import static com.veldanor.veldanorApp.activity.CreateWallTest.answer;
import static com.veldanor.veldanorApp.activity.CreateWallTest.jpeg;
import static com.veldanor.veldanorApp.activity.CreateWallTest.selectUserWalls;
import static com.veldanor.veldanorApp.activity.CreateWallTest.userWallsDir;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import app.ui.adapter.PremiumWallAdapter;
import app.ui.adapter.UserWallAdapter;
import com.veldanor.lite.R;
import com.veldanor.lite.TestSupport;
import com.veldanor.veldanorApp.data.AppDatabase;
import com.veldanor.veldanorApp.data.PictureDao2;
import com.veldanor.veldanorApp.data.RoomPicture;
import java.io.File;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** SelectWallActivity's buttons: your walls, the Lite gate on Create, measure and delete modes, a picked user wall. */
@RunWith(RobolectricTestRunner.class)
public class SelectWallActivityTest {

    @After
    public void tearDown() throws Exception {
        TestSupport.resetDatabase();
    }

    /**
     * Matches entries by absolute path and throws AssertionError naming the file when it is
     * absent, so a missing wall fails the test right there.
     */
    private static int positionOf(SelectWallActivity select, File wall) {
        UserWallAdapter walls = (UserWallAdapter) select.gridView.getAdapter();
        for (int i = 0; i < walls.getWallCount(); i++)
            if (walls.getPath(i).equals(wall.getAbsolutePath())) return i;
        throw new AssertionError(wall);
    }

    @Test
    public void yourWallsCreateGateAndPickedUserWallLoadsWithItsScale() throws Exception {
        WallActivity wall = Robolectric.buildActivity(WallActivity.class).setup().get();
        // The Default project must be loaded before the wall button is used.
        TestSupport.idleUntil(() -> "PROJECT: Default".equals(ShadowToast.getTextOfLatestToast()));
        wall.findViewById(R.id.wallBtn).performClick();
        IntentForResult pick = shadowOf(wall).getNextStartedActivityForResult();
        // The result at the end is handed back under this same request.
        assertEquals(333, pick.requestCode);

        // no user walls yet: the dialog explains how to make one and app walls stay
        SelectWallActivity select = selectUserWalls(pick.intent);
        // With no user walls the grid stays on the app wall adapter even though user walls were
        // asked for.
        assertTrue(select.gridView.getAdapter() instanceof PremiumWallAdapter);
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(select.getString(R.string.dia_create_wall_message), message.getText().toString());
        answer(DialogInterface.BUTTON_POSITIVE);

        // Create is the Lite gate: its buy button opens BuyActivity
        select.findViewById(R.id.createBtn).performClick();
        message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(select.getString(R.string.buy_cant_create_wall), message.getText().toString());
        answer(DialogInterface.BUTTON_POSITIVE);
        // The buy choice uses a plain start, not a start for result.
        assertEquals(BuyActivity.class.getName(), shadowOf(select).getNextStartedActivity().getComponent().getClassName());

        // a measured wall of the user's own: listed, toggled back and forth, picked
        File mine = jpeg(userWallsDir(), "mine.jpg");
        PictureDao2 dao = AppDatabase.getInstance(wall).pageDao();
        // The numbers in this row are what the wall screen later turns into the width checked at
        // the end.
        dao.insert(new RoomPicture("mine.jpg", true, -1, 0.5, 250, 0.1, 0.5, false));
        select.findViewById(R.id.changeWallsBtn).performClick();
        // The first toggle lists the one user wall and relabels the button to lead back to app
        // walls.
        assertEquals(1, select.gridView.getAdapter().getCount());
        assertEquals(select.getString(R.string.app_walls), ((Button) select.findViewById(R.id.changeWallsBtn)).getText().toString());
        select.findViewById(R.id.changeWallsBtn).performClick();
        assertTrue(select.gridView.getAdapter() instanceof PremiumWallAdapter);
        // On app walls the delete button is hidden.
        assertEquals(View.INVISIBLE, select.findViewById(R.id.deleteBtn).getVisibility());
        select.findViewById(R.id.changeWallsBtn).performClick();
        // A third toggle returns to user walls, and clicking the only item picks it and finishes
        // the picker.
        shadowOf(select.gridView).performItemClick(0);
        assertTrue(select.isFinishing());
        Intent result = shadowOf(select).getResultIntent();
        assertEquals(mine.getAbsolutePath(), result.getStringExtra(select.getString(R.string.key_user_wall)));
        // The result carries the file's absolute path and marks it as not an app wall; the default
        // of true makes a missing extra fail.
        assertFalse(result.getBooleanExtra(select.getString(R.string.key_app_wall), true));

        // Hands the picker's result to the wall screen under the original request.
        shadowOf(wall).receiveResult(pick.intent, Activity.RESULT_OK, result);
        TestSupport.idle(5);
        assertEquals(500, wall.wallWidthCm, 1e-9);
        RoomPicture row = dao.getByFileName("mine.jpg");
        // The current project's room is now mine.jpg's row, so the pick is stored with the
        // project.
        assertEquals(row.getUuid(), TestSupport.value(AppDatabase.getInstance(wall).projectDao().getCurrentProject()).getProject().getRoomId());
    }

    @Test
    public void aCameraPhotoOpensCreateWallAlsoWhenTheScreenWasRecreatedMeanwhile() throws Exception {
        ComponentName camera = new ComponentName("com.example.camera", "com.example.camera.Capture");
        IntentFilter capture = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        capture.addCategory(Intent.CATEGORY_DEFAULT);
        // Registers an activity for ACTION_IMAGE_CAPTURE in the default category, so the camera
        // intent resolves.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(camera);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(camera, capture);
        ActivityController<SelectWallActivity> screen = Robolectric.buildActivity(SelectWallActivity.class).setup();
        // Capture is behind the Lite gate on Create: started directly
        screen.get().launchCamera();
        // The output Uri given to the camera is read before recreating, so the file the result
        // must point to is known.
        Uri output = shadowOf(screen.get()).getNextStartedActivityForResult().intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Recreating replaces the activity instance; the result below goes to the new one, which
        // must still know where the photo was written.
        screen.recreate();
        File photo = new File(output.getPath());
        // Writes a JPEG at the output path before the result arrives.
        jpeg(photo.getParentFile(), photo.getName());
        // The result is delivered directly with code 311 and no data intent, so the activity can
        // only rely on the path it kept.
        screen.get().onActivityResult(311, Activity.RESULT_OK, null);
        IntentForResult create = shadowOf(screen.get()).getNextStartedActivityForResult();
        assertEquals(511, create.requestCode);
        // The create screen is started for request 511 with the photo file's Uri as its data.
        assertEquals(Uri.fromFile(photo), create.intent.getData());
    }

    @Test
    public void measureOpensEditOnlyForMeasuredWallsAndAsksFirst() throws Exception {
        File measured = jpeg(userWallsDir(), "measured.jpg");
        File plain = jpeg(userWallsDir(), "plain.jpg");
        // Only measured.jpg gets a row; plain.jpg has a file but no row, which makes it
        // unmeasured.
        AppDatabase.getInstance(RuntimeEnvironment.getApplication()).pageDao()
                .insert(new RoomPicture("measured.jpg", true, -1, 0.5, 250, 0.1, 0.5, false));
        SelectWallActivity select = selectUserWalls(new Intent());

        select.findViewById(R.id.measureBtn).performClick();
        // In measure mode an unmeasured wall opens the create screen at once, with no question
        // asked.
        shadowOf(select.gridView).performItemClick(positionOf(select, plain));
        IntentForResult open = shadowOf(select).getNextStartedActivityForResult();
        assertEquals(511, open.requestCode);
        assertEquals(CreateWall.WallMode.CREATE_UNMEASURED, open.intent.getSerializableExtra("Mode"));
        assertEquals(plain.getAbsolutePath(), open.intent.getStringExtra("RoomPath"));
        assertFalse(open.intent.getBooleanExtra("AppWall", true));

        // the measure mode lasts for one pick; a measured wall asks first, "No" opens nothing
        shadowOf(select.gridView).performItemClick(positionOf(select, measured));
        // Measure mode is used up, so this click is an ordinary pick and finishes the picker.
        assertTrue(select.isFinishing());
        select = selectUserWalls(new Intent());
        // Each pass enters measure mode again and picks the measured wall, answering No on the
        // first pass and Yes on the second.
        for (int button : new int[]{DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_POSITIVE}) {
            select.findViewById(R.id.measureBtn).performClick();
            shadowOf(select.gridView).performItemClick(positionOf(select, measured));
            answer(button);
        }
        open = shadowOf(select).getNextStartedActivityForResult();
        assertEquals(CreateWall.WallMode.EDIT, open.intent.getSerializableExtra("Mode"));
        // Only the Yes pass started anything: one EDIT request, after which the queue is empty.
        assertNull(shadowOf(select).getNextStartedActivityForResult());
    }

    @Test
    public void deleteAsksAndTheLastDeletionFallsBackToAppWalls() throws Exception {
        File first = jpeg(userWallsDir(), "first.jpg");
        File second = jpeg(userWallsDir(), "second.jpg");
        PictureDao2 dao = AppDatabase.getInstance(RuntimeEnvironment.getApplication()).pageDao();
        dao.insert(new RoomPicture("first.jpg", true, -1, 0.5, 250, 0.1, 0.5, false));
        SelectWallActivity select = selectUserWalls(new Intent());

        // Delete asks first: No keeps first.jpg and Yes removes it, which the assertion ties to
        // the button pressed.
        for (int button : new int[]{DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_POSITIVE}) {
            select.findViewById(R.id.deleteBtn).performClick();
            shadowOf(select.gridView).performItemClick(positionOf(select, first));
            answer(button);
            assertEquals(button == DialogInterface.BUTTON_NEGATIVE, first.exists());
        }
        // The row goes with the file, leaving second.jpg as the only item while delete stays
        // visible.
        assertNull(dao.getByFileName("first.jpg"));
        assertEquals(1, select.gridView.getAdapter().getCount());
        assertEquals(View.VISIBLE, select.findViewById(R.id.deleteBtn).getVisibility());

        select.findViewById(R.id.deleteBtn).performClick();
        shadowOf(select.gridView).performItemClick(0);
        answer(DialogInterface.BUTTON_POSITIVE);
        assertFalse(second.exists());
        // Removing the last user wall falls back to app walls, relabels the toggle, hides delete
        // and keeps the picker open.
        assertTrue(select.gridView.getAdapter() instanceof PremiumWallAdapter);
        assertEquals(select.getString(R.string.your_walls), ((Button) select.findViewById(R.id.changeWallsBtn)).getText().toString());
        assertEquals(View.INVISIBLE, select.findViewById(R.id.deleteBtn).getVisibility());
        assertFalse(select.isFinishing());
    }
}
