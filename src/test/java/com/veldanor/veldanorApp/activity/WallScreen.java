package com.veldanor.veldanorApp.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import app.data.ImageEditor;
import app.data.ProjectStore;
import com.veldanor.lite.R;
import com.veldanor.lite.TestSupport;
import com.veldanor.veldanorApp.data.AppDatabase;
import com.veldanor.veldanorApp.data.Picture;
import java.io.File;
import java.io.FileOutputStream;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Drives the wall screen the way a user does; shared by the wall-screen tests. */
public final class WallScreen {
    private WallScreen() {
    }

    /**
     * Closes the database and deletes it and the projects. The tests of a class share a JVM, whose view-model
     * factory keeps the first test's Application: later tests open the database in that test's folder.
     */
    public static void reset() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // the database file in use may sit in an earlier test's folder: resetDatabase deletes it there
        AppDatabase.getInstance(context);
        TestSupport.resetDatabase();
        delete(context.getDir("projects", Context.MODE_PRIVATE));
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        for (int i = 0; children != null && i < children.length; i++) delete(children[i]);
        file.delete();
    }

    /** Starts the app on project "Default" with the black wall. */
    public static WallActivity start() throws Exception {
        WallActivity a = Robolectric.buildActivity(WallActivity.class).setup().get();
        TestSupport.idleUntil(() -> "PROJECT: Default".equals(ShadowToast.getTextOfLatestToast()));
        return a;
    }

    /** Wall button, a tap on the app-wall grid, its result back (request 333). */
    public static SelectWallActivity pickWall(WallActivity a, int position) throws Exception {
        a.findViewById(R.id.wallBtn).performClick();
        Intent request = shadowOf(a).getNextStartedActivityForResult().intent;
        SelectWallActivity select = Robolectric.buildActivity(SelectWallActivity.class, request).setup().get();
        TestSupport.idleUntil(() -> select.gridView.getChildCount() > position);
        select.gridView.performItemClick(select.gridView.getChildAt(position), position, 0);
        shadowOf(a).receiveResult(request, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
        ImageView mask = a.findViewById(R.id.mask);
        TestSupport.idleUntil(() -> mask.getDrawable() != null);
        TestSupport.idle(5);
        return select;
    }

    /** Picture button; the picker (request 111) returns a file uri of a new PNG or JPEG of that size. */
    public static ImageEditor addPicture(WallActivity a, String name, int width, int height) throws Exception {
        File file = new File(a.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
                    .compress(name.endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, out);
        }
        File copy = new File(picturesDir(a), name);
        int count = WallActivity.projects.getCount();
        a.findViewById(R.id.pictureBtn).performClick();
        Intent picker = shadowOf(a).getNextStartedActivityForResult().intent;
        shadowOf(a).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        TestSupport.idleUntil(() -> copy.length() == file.length());
        TestSupport.idle(5);
        return WallActivity.projects.getTrack(count);
    }

    public static File picturesDir(Activity a) throws Exception {
        return ProjectStore.getPicturesDir(a, TestSupport.value(AppDatabase.getInstance(a).projectDao().getCurrentProject()).getProject().getUuid());
    }

    public static Picture row(Activity a, long uuid) throws Exception {
        return TestSupport.value(AppDatabase.getInstance(a).pictureDao().getById(uuid));
    }

    public static String message() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    /** Presses a button of the latest dialog; the click is handled on the main looper. */
    public static void press(int button) throws Exception {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        TestSupport.idle(3);
    }

    public static void click(Activity a, int id) throws Exception {
        a.findViewById(id).performClick();
        TestSupport.idle(3);
    }

    /** Moves a seek bar and lets go of it. */
    public static void seek(Activity a, int id, int progress) throws Exception {
        SeekBar bar = a.findViewById(id);
        bar.setProgress(progress);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        TestSupport.idle(3);
    }

    /** Taps a size label, types into its dialog and presses OK. */
    public static void typeSize(Activity a, int label, String text) throws Exception {
        click(a, label);
        EditText field = field(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        // the field takes decimal numbers
        org.junit.Assert.assertEquals(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL,
                field.getInputType() & (InputType.TYPE_MASK_CLASS | InputType.TYPE_NUMBER_FLAG_DECIMAL));
        field.setText(text);
        press(AlertDialog.BUTTON_POSITIVE);
    }

    private static EditText field(View view) {
        EditText found = view instanceof EditText ? (EditText) view : null;
        for (int i = 0; found == null && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            found = field(((ViewGroup) view).getChildAt(i));
        }
        return found;
    }

    /** A touch event with a finger at each (x, y) pair, in the coordinates of the view. */
    public static void touch(View view, int action, float... xy) {
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            ids[i] = new MotionEvent.PointerProperties();
            ids[i].id = i;
            at[i] = new MotionEvent.PointerCoords();
            at[i].x = xy[2 * i];
            at[i].y = xy[2 * i + 1];
        }
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, n, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
    }
}
