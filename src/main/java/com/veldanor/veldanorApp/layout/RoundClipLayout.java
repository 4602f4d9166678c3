package com.veldanor.veldanorApp.layout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.View;
import android.widget.FrameLayout;

/**
 * The shadow layer. Its padding, set per corner by the editor, is the room for a shadow drawn
 * behind the children, and setRound(true) clips the children and the shadow to an oval.
 */
public class RoundClipLayout extends FrameLayout {
    private final Paint shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path clipPath = new Path();
    private final RectF rect = new RectF();
    private boolean round;
    private boolean showShadow = true;

    public RoundClipLayout(Context context) {
        super(context);
        shadowPaint.setColor(0x55000000);
    }

    public void setRound(boolean round) {
        this.round = round;
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (showShadow) {
            rect.set(0, 0, getWidth(), getHeight());
            if (round) {
                canvas.drawOval(rect, shadowPaint);
            } else {
                canvas.drawRect(rect, shadowPaint);
            }
        }
        if (round) {
            canvas.save();
            rect.set(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
            clipPath.reset();
            clipPath.addOval(rect, Path.Direction.CW);
            canvas.clipPath(clipPath);
            super.dispatchDraw(canvas);
            canvas.restore();
        } else {
            super.dispatchDraw(canvas);
        }
    }

    @Override
    public void setVisibility(int v) {
        // As in StripView, super is not called: PNG mode hides only the shadow, and the picture
        // inside stays visible.
        showShadow = v == View.VISIBLE;
        invalidate();
    }
}
