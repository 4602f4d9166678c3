/*
 * Boots the launcher WallActivity inside Robolectric's sandbox and pumps the main looper so its
 * startup work can finish. It then reports the screen in two ways: a text dump of the visible,
 * non-empty TextViews and a PNG rendering of the decor view. The output directory comes from the
 * screenshot.dir system property, with target/screenshots as the fallback.
 */
package com.veldanor.lite;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.veldanor.veldanorApp.activity.WallActivity;
import java.io.File;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start: `mvn -q test-compile exec:exec@start` runs this class through JUnitCore in a forked JVM
 * (Robolectric builds its sandbox only through its runner). It launches the launcher activity, lets the
 * first run finish, prints what the screen shows and saves it as target/screenshots/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        WallActivity activity = Robolectric.buildActivity(WallActivity.class).setup().get();
        // About three seconds in all. Each round runs what the main looper has queued, then sleeps
        // so background threads can post results for the next round.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(30);
        }
        System.out.println("== WallActivity on screen == (toast: " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast() + ")");
        print(activity.getWindow().getDecorView());
        File dir = new File(System.getProperty("screenshot.dir", "target/screenshots"));
        dir.mkdirs();
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        // The bitmap starts transparent, so it is filled white first and uncovered parts of the
        // window come out white in the PNG.
        bitmap.eraseColor(Color.WHITE);
        root.draw(new Canvas(bitmap));
        File file = new File(dir, "start.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("saved " + file.getAbsolutePath());
    }

    /**
     * Walks the view tree depth first. A view that is INVISIBLE or GONE is skipped together with
     * its whole subtree, and so are TextViews with empty text.
     */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }
}
