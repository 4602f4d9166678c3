/*
 * Runs the wall screen as a user would: picking walls, adding pictures, editing one by touch and
 * through the editing panels, clearing, exiting, exporting through MediaStore and passing a
 * picture to an outside editor. The screen steps used here, such as start, pickWall, addPicture,
 * click, press, message, row, seek and touch, come in through the static import of WallScreen, and
 * reset runs after every test. Every test begins with start, and those that add pictures or export
 * pick wall 0 first, since without a wall the screen refuses both. Many assertions read the stored
 * Picture row, so they check what was saved and not only what is drawn.
 */
package com.veldanor.veldanorApp.activity;

import static com.veldanor.veldanorApp.activity.WallScreen.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceManager;
import app.data.ImageEditor;
import app.data.ProjectStore;
import com.veldanor.lite.R;
import com.veldanor.lite.TestSupport;
import com.veldanor.veldanorApp.data.AppDatabase;
import com.veldanor.veldanorApp.data.Picture;
import com.veldanor.veldanorApp.data.RoomPicture;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The wall screen run as a user runs it, on bundled walls and pictures made here. */
@RunWith(RobolectricTestRunner.class)
public class WallActivityTest {

    @After
    public void tearDown() throws Exception {
        reset();
    }

    /**
     * Reads the current project's room id from the database, so wall changes are checked as
     * stored.
     */
    private static long roomId(Activity a) throws Exception {
        return TestSupport.value(AppDatabase.getInstance(a).projectDao().getCurrentProject()).getProject().getRoomId();
    }

    /**
     * Decodes only the bounds, so an export's width is read without building a bitmap; outWidth is
     * -1 when the stream cannot be decoded.
     */
    private static int width(InputStream in) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(in, null, options);
        return options.outWidth;
    }

    @Test
    public void picksAnAppWall() throws Exception {
        WallActivity a = start();
        AppDatabase db = AppDatabase.getInstance(a);
        // one free wall opens a fourth wall; a fifth stays locked
        RoomPicture free = db.pageDao().getByFileName("dreamstime_xxl_12612498.jpg");
        free.setFree(true);
        db.pageDao().update(free);
        db.pageDao().insert(new RoomPicture("locked.jpg", false, 0, 0.5, 100, 0, 0, false));

        SelectWallActivity select = pickWall(a, 0);
        for (int i = 0; i < 5; i++) {
            // Only the fifth item's image carries a color filter, the way a locked wall is drawn
            // here.
            assertEquals(i == 4, ((ImageView) select.gridView.getChildAt(i).findViewById(R.id.imageView)).getColorFilter() != null);
        }
        ImageView mark = select.gridView.getChildAt(3).findViewById(R.id.newMarkImage);
        // The new-wall mark on the fourth item arrives later, so the test waits for its bitmap.
        TestSupport.idleUntil(() -> mark.getDrawable() instanceof BitmapDrawable);
        assertTrue(mark.getDrawable() instanceof BitmapDrawable);

        // default_room.jpg: 0.5 of the width is 200 cm
        assertEquals(400, a.wallWidthCm, 1e-9);
        assertEquals(db.pageDao().getByFileName("default_room.jpg").getUuid(), roomId(a));
        // Picking a wall sets the mask, hides the version text and writes a non-empty preview file
        // for project 1.
        assertNotNull(((ImageView) a.findViewById(R.id.mask)).getDrawable());
        assertEquals(View.INVISIBLE, a.findViewById(R.id.version).getVisibility());
        assertTrue(ProjectStore.getPreviewFile(a, 1).length() > 0);
    }

    @Test
    public void addsPicturesIntoTheProjectFolder() throws Exception {
        WallActivity a = start();
        click(a, R.id.pictureBtn);
        assertEquals(a.getString(R.string.dia_wall_first), message());
        // Without a wall no picture picker is started.
        assertNull(shadowOf(a).getNextStartedActivityForResult());

        pickWall(a, 0);
        ImageEditor photo = addPicture(a, "photo.jpg", 200, 400);
        addPicture(a, "logo.png", 120, 120);
        // Adding a PNG shows a dialog with a do-not-ask-again checkbox.
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_png_mode_not_again_checkbox));
        Picture logo = row(a, 2);
        // Joining the fields into one string checks at once that the logo is in project 1, has PNG
        // mode on, and that the photo's row 1 has it off.
        assertEquals("1 logo.png true false", logo.getProjectId() + " " + logo.getName() + " " + logo.getPngMode() + " " + row(a, 1).getPngMode());
        assertTrue(new File(picturesDir(a), "photo.jpg").isFile());
        // decoded at half size: 100 x 200 px on a wall of 320 px = 400 cm
        assertEquals("250x125cm", photo.getSizeLabel().getText().toString());

        // reopened, both come back from the project's folder at their sizes
        Robolectric.buildActivity(WallActivity.class).setup();
        // Waits until the new instance shows both pictures.
        TestSupport.idleUntil(() -> WallActivity.projects.getCount() == 2
                && WallActivity.projects.getTracks().stream().allMatch(t -> t.getContainer().getVisibility() == View.VISIBLE));
        TestSupport.idle(5);
        // each picture is added as its row arrives, in either order
        int logoAt = WallActivity.projects.getTrack(0).getImageFile().getName().equals("logo.png") ? 0 : 1;
        assertEquals(new File(picturesDir(a), "logo.png"), WallActivity.projects.getTrack(logoAt).getImageFile());
        assertEquals("150x150cm", WallActivity.projects.getTrack(logoAt).getSizeLabel().getText().toString());
        assertEquals("250x125cm", WallActivity.projects.getTrack(1 - logoAt).getSizeLabel().getText().toString());
    }

    @Test
    public void editsOfThePictureAreStored() throws Exception {
        WallActivity a = start();
        pickWall(a, 0);
        ImageEditor editor = addPicture(a, "photo.jpg", 300, 200);
        // Kept to check that deleting the picture removes its file.
        File file = new File(picturesDir(a), "photo.jpg");
        // not selected yet: drag it by (40, 20), pinch it to twice its size
        View box = editor.getContainer();
        // Gestures start at the picture's centre in zoomLayout coordinates.
        float x = box.getLeft() + box.getWidth() / 2f;
        float y = box.getTop() + box.getHeight() / 2f;
        // Actions 0, 2 and 1 are down, move and up, so this drags by (40, 20) in two steps.
        touch(a.zoomLayout, 0, x, y);
        touch(a.zoomLayout, 2, x + 20, y + 10);
        touch(a.zoomLayout, 2, x + 40, y + 20);
        touch(a.zoomLayout, 1, x + 40, y + 20);
        // The centre follows the drag so the pinch starts on the moved picture.
        x += 40;
        y += 20;
        touch(a.zoomLayout, 0, x - 10, y);
        // Action 5 with pointer index 1 in the bits from 8 up puts a second finger down; the
        // fingers spread from 20 to 40 apart, then 6 and 1 lift them, doubling the spread.
        touch(a.zoomLayout, 5 | (1 << 8), x - 10, y, x + 10, y);
        touch(a.zoomLayout, 2, x - 20, y, x + 20, y);
        touch(a.zoomLayout, 6 | (1 << 8), x - 20, y, x + 20, y);
        touch(a.zoomLayout, 1, x - 20, y);
        TestSupport.idle(5);
        Picture p = row(a, 1);
        // The stored position is the drag offset and the size is twice what it was.
        assertEquals("40.0 20.0 375.0 250.0", p.getPosX() + " " + p.getPosY() + " " + p.getWidth() + " " + p.getHeight());

        box.performClick();
        click(a, R.id.sizeBtn);
        // Exchange swaps width and height, so the height becomes the old width, 375.
        click(a, R.id.exchangeBTN);
        assertEquals(375, row(a, 1).getHeight(), 1e-9);
        // 1:1 sets the height equal to the width, 250.
        click(a, R.id.r1_1BTN);
        assertEquals(250, row(a, 1).getHeight(), 1e-9);
        typeSize(a, R.id.widthSetTV, "wide");
        // Text that is not a number is refused with a toast and leaves the width at 250.
        assertEquals("Enter a whole or a decimal number.", ShadowToast.getTextOfLatestToast());
        assertEquals(250, row(a, 1).getWidth(), 1e-9);
        typeSize(a, R.id.heightSetTV, "50");
        assertEquals(50, row(a, 1).getHeight(), 1e-9);

        click(a, R.id.frameBtn);
        seek(a, R.id.frameSK, 10);
        seek(a, R.id.matSB, 5);
        click(a, R.id.frame_colorTV);
        assertNotNull(a.getSupportFragmentManager().findFragmentByTag("color-picker-dialog"));
        // onColorSelected is called directly; the first call follows the frame color click and the
        // second the mat color click, so each lands on the field opened just before.
        a.onColorSelected(123, Color.BLUE);
        click(a, R.id.mat_colorTV);
        a.onColorSelected(123, Color.GREEN);
        click(a, R.id.realBtn);
        ((ViewGroup) a.findViewById(R.id.scrollFrame)).getChildAt(2 * 3).performClick(); // frame002, after spaces
        // Frame and mat sizes are the seek values, and the chosen frame is stored as its drawable
        // resource id found by name.
        p = row(a, 1);
        assertEquals("10 5 " + Color.BLUE + " " + Color.GREEN, p.getFrameSize() + " " + p.getMatSize() + " " + p.getFrameColor() + " " + p.getMatColor());
        assertEquals(a.getResources().getIdentifier("frame002", "drawable", a.getPackageName()), p.getFrameDrawable());
        click(a, R.id.pngModeSwitch);
        // PNG mode shows the cover frame.
        assertEquals(View.VISIBLE, a.coverFrame.getVisibility());
        click(a, R.id.roundBtn);
        click(a, R.id.shadowBtn);
        click(a, R.id.s_top_left);
        seek(a, R.id.seekShadow, 6);
        // After PNG mode, rounding and a top-left shadow, the real frame is cleared to -1 and the
        // shadow seek value 6 is stored as size 8.
        p = row(a, 1);
        assertTrue(p.getPngMode() && p.getRound());
        assertEquals(-1, p.getFrameDrawable());
        assertEquals(ImageEditor.Corner.TOP_LEFT, p.getShadowType());
        assertEquals(8, p.getShadowSize());

        click(a, R.id.adjustBtn);
        click(a, R.id.rotateBtn);
        // One rotate click gives 45, the seek bar sets an absolute angle, and a long press resets
        // it to 0.
        assertEquals(45, row(a, 1).getRotation(), 0);
        seek(a, R.id.rotateSB, 200);
        assertEquals(200, row(a, 1).getRotation(), 0);
        a.findViewById(R.id.rotateBtn).performLongClick();
        assertEquals(0, row(a, 1).getRotation(), 0);

        editor.getSizeLabel().performClick();
        assertTrue(editor.getSizeLabel().getText().toString().endsWith("in"));
        // The label's unit switch is saved in the default preferences, as is hiding the label.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(a).getBoolean("was_cm_last_used", true));
        click(a, R.id.hideBtn);
        assertEquals(View.INVISIBLE, editor.getSizeLabel().getVisibility());
        assertFalse(PreferenceManager.getDefaultSharedPreferences(a).getBoolean("show_label", true));

        click(a, R.id.deleteBtn);
        // The file is gone only after a wait, and the row is removed too.
        TestSupport.idleUntil(() -> !file.exists());
        assertFalse(file.exists());
        assertNull(row(a, 1));
    }

    @Test
    public void clearsAndAsksBeforeExit() throws Exception {
        WallActivity a = start();
        // Read before a wall is picked: after clearing, the project is back on this wall.
        long black = roomId(a);
        pickWall(a, 0);
        addPicture(a, "photo.jpg", 100, 100);
        File pictures = picturesDir(a);

        click(a, R.id.clearBtn);
        assertEquals(a.getString(R.string.dia_clear_message), message());
        press(AlertDialog.BUTTON_POSITIVE);
        TestSupport.idleUntil(() -> pictures.list().length == 0);
        assertEquals(0, pictures.list().length);
        assertNull(row(a, 1));
        assertEquals(black, roomId(a));
        // Clearing shows the version text again.
        assertEquals(View.VISIBLE, a.findViewById(R.id.version).getVisibility());

        click(a, R.id.exitBtn);
        assertEquals("Do you want to exit VeldaNor Lite? Minimize keeps VeldaNor Lite open in the background.", message());
        // Negative only closes the dialog, the back key opens it again, neutral moves the task
        // back without finishing, and positive finishes.
        press(AlertDialog.BUTTON_NEGATIVE);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        a.onBackPressed();
        press(AlertDialog.BUTTON_NEUTRAL);
        assertTrue(shadowOf(a).isTaskMovedToBack());
        assertFalse(a.isFinishing());
        click(a, R.id.exitBtn);
        press(AlertDialog.BUTTON_POSITIVE);
        assertTrue(a.isFinishing());
    }

    @Test
    public void exportsFullHdOrScreenSizedThroughMediaStore() throws Exception {
        WallActivity a = start();
        pickWall(a, 0);
        addPicture(a, "photo.jpg", 100, 100);
        shadowOf(a.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowContentResolver resolver = shadowOf(a.getContentResolver());
        ByteArrayOutputStream fullHd = new ByteArrayOutputStream();
        ByteArrayOutputStream screen = new ByteArrayOutputStream();
        // close throws, making the third export fail with this message.
        OutputStream broken = new ByteArrayOutputStream() {
            @Override
            public void close() throws IOException {
                throw new IOException("disk full");
            }
        };
        OutputStream[] outs = {fullHd, screen, broken};
        for (int i = 0; i < 3; i++) {
            // The shadow content resolver gives inserts ids 1, 2 and 3 in turn, so each of the
            // three exports writes to its own stream.
            resolver.registerOutputStream(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, i + 1), outs[i]);
        }

        click(a, R.id.exportBtn);
        TestSupport.idleUntil(() -> fullHd.size() > 0);
        // Extra idling lets the export finish and show its dialog.
        TestSupport.idle(3);
        assertEquals(a.getString(R.string.dia_export_message), message());
        ContentValues values = resolver.getInsertStatements().get(0).getContentValues();
        assertEquals("Pictures/VeldaNor", values.getAsString(MediaStore.Images.Media.RELATIVE_PATH));
        assertEquals("image/png", values.getAsString(MediaStore.Images.Media.MIME_TYPE));
        // The insert asks for a PNG under the app's Pictures folder with a name of two six-digit
        // groups.
        assertTrue(values.getAsString(MediaStore.Images.Media.DISPLAY_NAME).matches("veldanor_\\d{6}_\\d{6}\\.png"));
        // full HD: as wide as the wall's own image
        assertEquals(width(a.getResources().openRawResource(R.drawable.default_room)), width(new ByteArrayInputStream(fullHd.toByteArray())));

        a.findViewById(R.id.exportBtn).performLongClick();
        assertEquals("STANDARD QUALITY EXPORT", ShadowToast.getTextOfLatestToast());
        // A long press switches to standard quality and stores full_hd_export as false.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(a).getBoolean("full_hd_export", true));
        click(a, R.id.exportBtn);
        TestSupport.idleUntil(() -> screen.size() > 0);
        int screenWidth = width(new ByteArrayInputStream(screen.toByteArray()));
        // A standard export is no wider than the screen.
        assertTrue(screenWidth > 0 && screenWidth <= a.getResources().getDisplayMetrics().widthPixels);

        click(a, R.id.exportBtn);
        // The failing close shows its IOException message in the error dialog.
        assertEquals("We're sorry, but something went wrong. \nError message: disk full", message());
    }

    @Test
    public void handsThePictureToAnEditorAndOpensTheCutoutSite() throws Exception {
        WallActivity a = start();
        pickWall(a, 0);
        ImageEditor editor = addPicture(a, "photo.jpg", 100, 100);
        // The picture must be selected before effects applies to it.
        editor.getContainer().performClick();

        click(a, R.id.effectsBtn);
        ShadowActivity.IntentForResult chooser = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(444, chooser.requestCode);
        // The chooser with request code 444 wraps an ACTION_EDIT intent whose data and
        // EXTRA_OUTPUT are the same provider Uri, so the editor writes over the picture's file.
        Intent edit = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_EDIT, edit.getAction());
        Uri uri = edit.getData();
        assertEquals("content://com.veldanor.lite.fileprovider/projects/project1/pictures/photo.jpg", uri.toString());
        assertEquals(uri, edit.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        // the editor writes its result through the provider and returns it
        try (OutputStream out = a.getContentResolver().openOutputStream(uri)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(a).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(uri));
        TestSupport.idle(5);
        // The picture's file is now the 40-pixel-wide image the editor wrote.
        assertEquals(40, width(new FileInputStream(editor.getImageFile())));

        click(a, R.id.adjustBtn);
        click(a, R.id.cutoutBtn);
        // Cutout asks first; confirming starts a VIEW intent for the site and closes the dialog.
        press(AlertDialog.BUTTON_POSITIVE);
        Intent site = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, site.getAction());
        assertEquals("https://www.remove.bg/", site.getDataString());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void exportIsRefusedWithoutAWallOrAPicture() throws Exception {
        WallActivity a = start();
        shadowOf(a.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(a, R.id.exportBtn);
        assertEquals(a.getString(R.string.dia_wall_and_picture), message());
        press(AlertDialog.BUTTON_POSITIVE);
        // A wall alone is still refused, since there is no picture.
        pickWall(a, 1);
        click(a, R.id.exportBtn);
        assertEquals(a.getString(R.string.dia_wall_and_picture), message());
        TestSupport.idle(5);
        // A refused export inserts nothing into MediaStore.
        assertTrue(shadowOf(a.getContentResolver()).getInsertStatements().isEmpty());
    }

    @Test
    public void aWallWithoutMeasuresWarnsAndScalesBy200() throws Exception {
        WallActivity a = start();
        long black = roomId(a);
        click(a, R.id.wallBtn);
        Intent request = shadowOf(a).getNextStartedActivityForResult().intent;
        shadowOf(a).receiveResult(request, Activity.RESULT_OK, new Intent()
                .putExtra(a.getString(R.string.key_app_wall), true)
                .putExtra(a.getString(R.string.key_app_wall_id), "unmeasured.jpg"));
        // With no stored measures the width falls back to 200 cm, a warning is shown, and the
        // project's room stays on the black wall.
        assertEquals(200, a.wallWidthCm, 0);
        assertEquals(a.getString(R.string.warning_text), message());
        assertEquals(black, roomId(a));
    }
}
