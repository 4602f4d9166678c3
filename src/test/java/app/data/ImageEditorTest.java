/*
 * The tests drive the wall screen with the WallScreen helpers to check the rules behind picture
 * edits: aspect ratio buttons, cm and inch entry and labels, decode size, shadow padding per
 * corner, round frames through PNG mode, frame texture lookup under another locale, and rotation
 * steps. Each picture's saved row is read back in centimetres, with the first picture added at row
 * 1 and the second at row 2. tearDown calls reset so no editor or wall state carries into the next
 * test.
 */
package app.data;

import static com.veldanor.veldanorApp.activity.WallScreen.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.preference.PreferenceManager;
import com.veldanor.lite.R;
import com.veldanor.lite.TestSupport;
import com.veldanor.veldanorApp.activity.WallActivity;
import com.veldanor.veldanorApp.data.Picture;
import java.util.Locale;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The rules the picture edits rest on, on the wall default_room.jpg (320 px shown = 400 cm, so 1 px = 1.25 cm)
 * of a 320 x 470 screen.
 */
@RunWith(RobolectricTestRunner.class)
public class ImageEditorTest {
    /**
     * Used as the tolerance: a size may be off by one pixel's worth of centimetres.
     */
    private static final double PX = 1.25;

    @After
    public void tearDown() throws Exception {
        reset();
    }

    /**
     * Every test starts on wall 0, whose scale the class comment gives.
     */
    private static WallActivity wall() throws Exception {
        WallActivity a = start();
        pickWall(a, 0);
        return a;
    }

    private static void assertSize(double width, double height, Picture row) {
        assertEquals(width, row.getWidth(), PX);
        assertEquals(height, row.getHeight(), PX);
    }

    /**
     * The 300x200 image is shown at 150x100 px, that is 187.5x125 cm; each ratio keeps the 187.5
     * cm side and derives the other, for example 187.5 * 3 / 4 = 140.6 and 187.5 * 9 / 16 = 105.5.
     */
    @Test
    public void ratiosKeepTheLongerSideOfTheImage() throws Exception {
        WallActivity a = wall();
        addPicture(a, "wide.jpg", 300, 200).getContainer().performClick();
        click(a, R.id.sizeBtn);
        click(a, R.id.r3_4BTN);
        assertSize(187.5, 140.6, row(a, 1));
        click(a, R.id.r16_9BTN);
        assertSize(187.5, 105.5, row(a, 1));
        click(a, R.id.r1_2BTN);
        assertSize(187.5, 93.75, row(a, 1));
        click(a, R.id.r_origBTN);
        assertSize(187.5, 125, row(a, 1));

        // The tall image is 100x150 px, so its 187.5 cm height is kept: 5:4 gives 187.5 * 4 / 5 =
        // 150 cm of width, and 1:1 widens it to 187.5.
        ImageEditor tall = addPicture(a, "tall.jpg", 200, 300);
        tall.getContainer().performClick();
        click(a, R.id.r5_4BTN);
        assertSize(150, 187.5, row(a, 2));
        click(a, R.id.r1_1BTN);
        assertSize(187.5, 187.5, row(a, 2));
    }

    @Test
    public void sizesConvertBetweenCmAndInchesAndLabelsRound() throws Exception {
        WallActivity a = wall();
        ImageEditor editor = addPicture(a, "photo.jpg", 300, 200);
        editor.getContainer().performClick();
        click(a, R.id.sizeBtn);
        // 12.5 cm is 10 px; centimetres round half up
        typeSize(a, R.id.widthSetTV, "12,5");
        assertEquals(12.5, row(a, 1).getWidth(), 1e-9);
        assertEquals("13", editor.getWidthText());
        // inches are floored to quarters: 12.5 cm = 4.92 in
        editor.getSizeLabel().performClick();
        TestSupport.idle(3);
        assertEquals("4.75", editor.getWidthText());
        // Switching the label to inches also saves that inches were used last.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(a).getBoolean("was_cm_last_used", true));
        // 10 in becomes 20 px = 9.84 in, stored as 25 cm
        typeSize(a, R.id.heightSetTV, "10");
        assertEquals("9.75", editor.getHeightText());
        assertEquals(25, row(a, 1).getHeight(), 1e-9);
        editor.getSizeLabel().performClick();
        TestSupport.idle(3);
        // Back in centimetres the label shows the height 25 first and the width 12.5 rounded up to
        // 13.
        assertEquals("25x13cm", editor.getSizeLabel().getText().toString());
    }

    @Test
    public void imagesAreDecodedAtThePowerOfTwoNearAFifthOfTheScreenHeight() throws Exception {
        WallActivity a = wall();
        // a fifth of 470 px is 94 px: halving goes on while both halves stay at 94 px or more
        int[][] cases = {{60, 40, 60, 40}, {300, 200, 150, 100}, {800, 600, 200, 150}, {376, 188, 188, 94}};
        // Traces: 60x40 is kept; 300x200 halves once, since 75x50 would fall below 94; 800x600
        // halves twice to 200x150; 376x188 stops at 188x94, as 94 still counts.
        for (int[] c : cases) {
            ImageEditor editor = addPicture(a, c[0] + "x" + c[1] + ".jpg", c[0], c[1]);
            assertEquals(c[0] + "x" + c[1], c[2] + "x" + c[3], editor.getWidthPx() + "x" + editor.getHeightPx());
        }
    }

    /** The shadow's padding on the clip layer, in dp: left, top, right, bottom. */
    private static String padding(ImageEditor editor) {
        // The clip layer is the first child of the container's first child.
        View clip = ((ViewGroup) editor.getContainer().getChildAt(0)).getChildAt(0);
        float dp = clip.getResources().getDisplayMetrics().density;
        return Math.round(clip.getPaddingLeft() / dp) + "," + Math.round(clip.getPaddingTop() / dp) + ","
                + Math.round(clip.getPaddingRight() / dp) + "," + Math.round(clip.getPaddingBottom() / dp);
    }

    @Test
    public void shadowPaddingGoesOnTheCornersSides() throws Exception {
        WallActivity a = wall();
        ImageEditor other = addPicture(a, "other.jpg", 100, 100);
        ImageEditor editor = addPicture(a, "photo.jpg", 100, 100);
        assertEquals("4,4,4,4", padding(editor));
        editor.getContainer().performClick();
        click(a, R.id.shadowBtn);
        // A top right shadow keeps padding only on the top and right, the sides it is drawn on.
        click(a, R.id.s_top_right);
        assertEquals("0,4,4,0", padding(editor));
        // the size goes to every picture, each on its own corner
        seek(a, R.id.seekShadow, 6);
        assertEquals("0,8,8,0", padding(editor));
        assertEquals("8,8,8,8", padding(other));
        click(a, R.id.s_bottom_left);
        assertEquals("8,0,0,8", padding(editor));
        click(a, R.id.s_off);
        assertEquals("0,0,0,0", padding(editor));
        // Turning the shadow off clears all padding and saves Corner.NONE on the picture's row.
        assertEquals(ImageEditor.Corner.NONE, row(a, 2).getShadowType());
    }

    @Test
    public void aRoundPictureIsRoundAgainAfterPngMode() throws Exception {
        WallActivity a = wall();
        ImageEditor editor = addPicture(a, "photo.jpg", 100, 100);
        editor.getContainer().performClick();
        click(a, R.id.frameBtn);
        click(a, R.id.roundBtn);
        click(a, R.id.pngModeSwitch);
        click(a, R.id.pngModeSwitch);
        // the mat layer is round again
        View fill = ((ViewGroup) ((ViewGroup) editor.getContainer().getChildAt(0)).getChildAt(0)).getChildAt(0);
        assertTrue(fill.getBackground() instanceof GradientDrawable);
    }

    @Test
    public void frameTexturesAreFoundUnderALocaleWithOtherDigits() {
        Locale locale = Locale.getDefault();
        // Under the ar locale, locale-aware number formatting can give non-ASCII digits, which
        // would name no drawable; frame 67 must still map to frame066.
        Locale.setDefault(Locale.forLanguageTag("ar"));
        try {
            Context c = RuntimeEnvironment.getApplication();
            assertEquals(c.getResources().getIdentifier("frame066", "drawable", c.getPackageName()), new FrameList(c).getFrame(67).getResId());
        } finally {
            // The default locale is process wide, so it is put back even when the assertion fails.
            Locale.setDefault(locale);
        }
    }

    @Test
    public void rotationStepsBy45AndWrapsAt360() throws Exception {
        WallActivity a = wall();
        addPicture(a, "photo.jpg", 100, 100).getContainer().performClick();
        click(a, R.id.adjustBtn);
        // Seven steps of 45 reach 315; the eighth reaches 360 and wraps to 0.
        for (int i = 0; i < 7; i++) {
            click(a, R.id.rotateBtn);
        }
        assertEquals("315°", ((TextView) a.findViewById(R.id.degreesTv)).getText().toString());
        click(a, R.id.rotateBtn);
        assertEquals(0, row(a, 1).getRotation(), 0);
        seek(a, R.id.rotateSB, 350);
        assertEquals(350, row(a, 1).getRotation(), 0);
        // From 350, one step also gives 0 rather than 35.
        click(a, R.id.rotateBtn);
        assertEquals(0, row(a, 1).getRotation(), 0);
    }
}
