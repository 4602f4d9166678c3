package com.veldanor.veldanorApp.layout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.Drawable;
import android.widget.FrameLayout;

/**
 * Draws its children and then the mask drawable over them, stretched to the view, with the
 * PorterDuff mode. With DST_IN only the children's pixels under the mask's opaque part stay.
 */
public class MaskView extends FrameLayout {
    private final Paint maskPaint = new Paint();
    private Drawable mask;

    public MaskView(Context context) {
        super(context);
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
    }

    public void setPorterDuffXferMode(PorterDuff.Mode mode) {
        maskPaint.setXfermode(new PorterDuffXfermode(mode));
        invalidate();
    }

    public void setMask(Drawable drawable) {
        mask = drawable;
        invalidate();
    }

    public void clearMask() {
        mask = null;
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (mask == null) {
            super.dispatchDraw(canvas);
            return;
        }
        // The children go into a layer of their own, and the mask is drawn into a second layer
        // that is merged onto it with the mode, so nothing below this view is touched.
        int layer = canvas.saveLayer(0, 0, getWidth(), getHeight(), null);
        super.dispatchDraw(canvas);
        canvas.saveLayer(0, 0, getWidth(), getHeight(), maskPaint);
        mask.setBounds(0, 0, getWidth(), getHeight());
        mask.draw(canvas);
        canvas.restoreToCount(layer);
    }
}
