package com.veldanor.veldanorApp.layout;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.FrameLayout;

import androidx.core.content.res.ResourcesCompat;

/**
 * The frame around the mat: a plain colour, or a drawable resource tiled over the frame. A tiled
 * texture is scaled so one tile is as tall as the frame is wide, which is the padding.
 */
public class FillView extends FrameLayout {
    /**
     * -1 means no drawable, as in the picture's frame_drawable column.
     */
    private int drawableId = -1;

    /**
     * innerFrame is the mat this frame goes around; the editor adds it as the child.
     */
    public FillView(Context context, FrameLayout innerFrame) {
        super(context);
    }

    public void setColor(int color) {
        drawableId = -1;
        setBackgroundColor(color);
    }

    public boolean hasDrawable() {
        return drawableId != -1;
    }

    public int getDrawable() {
        return drawableId;
    }

    public void setDrawable(int resId) {
        drawableId = resId;
        refreshDrawable();
    }

    /**
     * Draws the drawable again for the current frame width.
     */
    public void refreshDrawable() {
        if (!hasDrawable()) {
            return;
        }
        Drawable drawable = ResourcesCompat.getDrawable(getResources(), drawableId, null);
        if (drawable instanceof BitmapDrawable) {
            Bitmap tile = ((BitmapDrawable) drawable).getBitmap();
            int frameWidth = getPaddingTop();
            if (frameWidth > 0 && tile.getHeight() > 0) {
                int tileWidth = Math.max(1, Math.round(tile.getWidth() * (float) frameWidth / tile.getHeight()));
                tile = Bitmap.createScaledBitmap(tile, tileWidth, frameWidth, true);
            }
            BitmapDrawable tiled = new BitmapDrawable(getResources(), tile);
            tiled.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
            drawable = tiled;
        }
        setBackground(drawable);
    }
}
