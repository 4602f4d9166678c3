package app.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.res.ResourcesCompat;

import com.veldanor.lite.R;
import com.veldanor.veldanorApp.activity.BuyActivity;

/**
 * Static helpers for resources, screen sizes, bitmaps and dialogs shared by the screens.
 */
public class UiUtils {

    /**
     * Looks a resource up by name in the app's package. Returns 0 when no resource matches.
     */
    public static int getResourceId(Context context, String name, String defType) {
        return context.getResources().getIdentifier(name, defType, context.getPackageName());
    }

    public static int dpToPx(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static float getScreenWidth(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics.widthPixels;
    }

    public static float getScreenHeight(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics.heightPixels;
    }

    /**
     * Cuts away the outer rows and columns whose pixels are all black. Fully transparent pixels
     * count as black, because they turn black in a JPEG.
     */
    public static Bitmap cropBlackBorders(Bitmap bitmap) {
        return cropBorders(bitmap, 0x00FFFFFF);
    }

    /**
     * Cuts away the outer rows and columns whose pixels are all fully transparent.
     */
    public static Bitmap cropTransparentBorders(Bitmap bitmap) {
        return cropBorders(bitmap, 0xFF000000);
    }

    // A pixel belongs to the content when any of the bits in mask is set. A bitmap with no content
    // is returned as it is.
    private static Bitmap cropBorders(Bitmap bitmap, int mask) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        int left = width;
        int top = height;
        int right = -1;
        int bottom = -1;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                if ((pixels[y * width + x] & mask) != 0) {
                    if (x < left) left = x;
                    if (x > right) right = x;
                    if (y < top) top = y;
                    bottom = y;
                }
            }
        }
        if (right < 0) {
            return bitmap;
        }
        return Bitmap.createBitmap(bitmap, left, top, right - left + 1, bottom - top + 1);
    }

    public static void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // With no focused view a new view still gives the window's token.
        View view = activity.getCurrentFocus();
        if (view == null) {
            view = new View(activity);
        }
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Shows why something needs the full version, with a buy button that opens BuyActivity and a
     * cancel button.
     */
    public static void showBuyDialog(Activity activity, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(activity, R.style.AlertDialogCustom));
        builder.setMessage(message);
        builder.setPositiveButton(R.string.yes_buy, (dialog, which) -> activity.startActivity(new Intent(activity, BuyActivity.class)));
        builder.setNegativeButton(R.string.cancel, (dialog, which) -> dialog.cancel());
        builder.setIcon(ResourcesCompat.getDrawable(activity.getResources(), R.mipmap.ic_launcher, null));
        builder.show();
    }
}
