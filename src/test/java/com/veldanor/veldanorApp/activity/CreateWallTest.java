/*
 * Drives CreateWall through its two entry points and checks three things: the file in the
 * userWalls directory, the database row, and the result intent. One entry point is a photo URI
 * with CREATE mode; the other is a user wall picked in SelectWallActivity. The helpers build a 400
 * x 300 JPEG, start an activity and let the looper settle, simulate a drag with a typed length and
 * a save, and open SelectWallActivity on the user walls. The tests pass each CreateWall result
 * back to SelectWallActivity through receiveResult and check the toast it shows. tearDown deletes
 * the database so rows never carry over between tests.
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
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import androidx.appcompat.app.AlertDialog;
import com.veldanor.lite.R;
import com.veldanor.lite.TestSupport;
import com.veldanor.veldanorApp.data.AppDatabase;
import com.veldanor.veldanorApp.data.RoomPicture;
import java.awt.image.BufferedImage;
import java.io.File;
import javax.imageio.ImageIO;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** CreateWall measures a photo or a user wall, keeps it in userWalls with its row and always returns "Mode". */
@RunWith(RobolectricTestRunner.class)
public class CreateWallTest {

    @After
    public void tearDown() throws Exception {
        TestSupport.resetDatabase();
    }

    /** A 400 x 300 JPEG. */
    static File jpeg(File dir, String name) throws Exception {
        File file = new File(dir, name);
        // The pixels are left at their default; only the image's dimensions matter to the
        // measurements.
        ImageIO.write(new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB), "jpg", file);
        return file;
    }

    static File userWallsDir() {
        // Mode 0 is Context.MODE_PRIVATE. getDir creates the directory if it is missing, so a test
        // can place files there before any activity runs.
        return RuntimeEnvironment.getApplication().getDir("userWalls", 0);
    }

    static CreateWall start(Intent intent) throws Exception {
        CreateWall activity = Robolectric.buildActivity(CreateWall.class, intent).setup().get();
        // Three looper rounds let the photo load and the view lay out before a test touches it.
        TestSupport.idle(3);
        return activity;
    }

    /** Drags a line across the shown wall from x0 to x1 (view pixels), types its length and saves. */
    static void measure(CreateWall activity, float x0, float x1, String cm) {
        View wall = activity.findViewById(R.id.iv_create_wall);
        // All three events use y 150, so the line is horizontal and its length is x1 - x0 in view
        // pixels.
        long t = SystemClock.uptimeMillis();
        wall.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, 150, 0));
        wall.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, (x0 + x1) / 2, 150, 0));
        wall.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x1, 150, 0));
        ((EditText) activity.findViewById(R.id.et_real_width)).setText(cm);
        activity.findViewById(R.id.btn_save_wall).performClick();
    }

    static SelectWallActivity selectUserWalls(Intent intent) throws Exception {
        SelectWallActivity activity = Robolectric.buildActivity(SelectWallActivity.class, intent).setup().get();
        // The grid adapter arrives after a background load, so the change-walls button is clicked
        // only once it is set.
        TestSupport.idleUntil(() -> activity.gridView.getAdapter() != null);
        activity.findViewById(R.id.changeWallsBtn).performClick();
        return activity;
    }

    static void answer(int button) throws Exception {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        TestSupport.idle(2);
    }

    /**
     * Every exit is checked the same way: the activity is finishing, its result code is the given
     * one, and the Mode extra echoes the expected WallMode.
     */
    static void assertResult(Activity activity, int resultCode, CreateWall.WallMode mode) {
        assertTrue(activity.isFinishing());
        assertEquals(resultCode, shadowOf(activity).getResultCode());
        assertEquals(mode, shadowOf(activity).getResultIntent().getSerializableExtra("Mode"));
    }

    @Test
    public void photoIsMeasuredListedAndMeasuredAgain() throws Exception {
        File photo = jpeg(RuntimeEnvironment.getApplication().getCacheDir(), "photo.jpg");
        CreateWall create = start(new Intent(RuntimeEnvironment.getApplication(), CreateWall.class)
                .setData(Uri.fromFile(photo)).putExtra("Mode", CreateWall.WallMode.CREATE));
        // the 400 px photo is shown 320 px wide: x 50..250 in the view are 62.5..312.5 photo px
        measure(create, 50, 250, "300");
        assertResult(create, Activity.RESULT_OK, CreateWall.WallMode.CREATE);
        String[] files = userWallsDir().list();
        assertEquals(1, files.length);
        AppDatabase db = AppDatabase.getInstance(create);
        RoomPicture row = db.pageDao().getByFileName(files[0]);
        assertTrue(row.getUserPicture());
        // 250 photo px / 400 = 0.625, the same as 200 view px / 320: the line as a fraction of the
        // picture width.
        assertEquals(0.625, row.getLineWidth(), 0.01);
        assertEquals(300, row.getLineRealWidth(), 0);
        // The line's start, 62.5 / 400 photo px = 0.156.
        assertEquals(0.156, row.getPositionX(), 0.01);

        SelectWallActivity select = selectUserWalls(new Intent());
        // A fresh SelectWallActivity on the user walls lists exactly the one wall just saved.
        assertEquals(1, select.gridView.getAdapter().getCount());
        // In measure mode, a tap on an already measured wall asks first; the positive answer
        // starts CreateWall for EDIT.
        select.findViewById(R.id.measureBtn).performClick();
        shadowOf(select.gridView).performItemClick(0);
        answer(DialogInterface.BUTTON_POSITIVE);
        IntentForResult edit = shadowOf(select).getNextStartedActivityForResult();
        assertEquals(CreateWall.WallMode.EDIT, edit.intent.getSerializableExtra("Mode"));
        CreateWall again = start(edit.intent);
        // EDIT mode preloads the stored real width, shown as the float 300.0.
        assertEquals("300.0", ((EditText) again.findViewById(R.id.et_real_width)).getText().toString());
        // Spanning the full 320 px view width makes the stored line width 320 / 320 = 1.0.
        measure(again, 0, 320, "400");
        assertResult(again, Activity.RESULT_OK, CreateWall.WallMode.EDIT);
        // Passing the result back runs SelectWallActivity's result handling, which shows the
        // edited toast.
        shadowOf(select).receiveResult(edit.intent, Activity.RESULT_OK, shadowOf(again).getResultIntent());
        assertEquals(select.getString(R.string.edited_ok), ShadowToast.getTextOfLatestToast());
        row = db.pageDao().getByFileName(files[0]);
        assertEquals(1.0, row.getLineWidth(), 0.01);
        assertEquals(400, row.getLineRealWidth(), 0);
        // Editing updates the same row and file instead of adding a second wall.
        assertEquals(1, userWallsDir().list().length);
    }

    @Test
    public void resultAlwaysCarriesMode() throws Exception {
        // back from an unmeasured user wall: cancelled, and SelectWallActivity says no wall was made
        jpeg(userWallsDir(), "mine.jpg");
        // mine.jpg exists only on disk with no row. A tap in measure mode therefore opens
        // CreateWall directly, with no question, and the result later reports CREATE_UNMEASURED.
        SelectWallActivity select = selectUserWalls(new Intent());
        select.findViewById(R.id.measureBtn).performClick();
        shadowOf(select.gridView).performItemClick(0);
        IntentForResult unmeasured = shadowOf(select).getNextStartedActivityForResult();
        CreateWall back = start(unmeasured.intent);
        // saving without a line keeps the screen open
        back.findViewById(R.id.btn_save_wall).performClick();
        assertFalse(back.isFinishing());
        assertEquals(back.getString(R.string.create_wall_no_measure), ShadowToast.getTextOfLatestToast());
        // Backing out cancels the activity but still returns the mode it was started with.
        back.onBackPressed();
        assertResult(back, Activity.RESULT_CANCELED, CreateWall.WallMode.CREATE_UNMEASURED);
        shadowOf(select).receiveResult(unmeasured.intent, Activity.RESULT_CANCELED, shadowOf(back).getResultIntent());
        assertEquals(select.getString(R.string.created_cancel), ShadowToast.getTextOfLatestToast());

        // a photo that cannot be read: the error is shown and the result is cancelled
        CreateWall broken = start(new Intent(RuntimeEnvironment.getApplication(), CreateWall.class)
                .setData(Uri.fromFile(new File(userWallsDir(), "gone.jpg"))).putExtra("Mode", CreateWall.WallMode.CREATE));
        // gone.jpg is never written, so loading fails and CreateWall finishes during start.
        assertResult(broken, Activity.RESULT_CANCELED, CreateWall.WallMode.CREATE);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Something went wrong: "));
        // Neither failure adds a file: only mine.jpg remains, and it still has no row.
        assertEquals(1, userWallsDir().list().length);
        assertNull(AppDatabase.getInstance(select).pageDao().getByFileName("mine.jpg"));
    }
}
