package com.veldanor.veldanorApp.layout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.widget.FrameLayout;

/**
 * The outermost layer of a picture. While highlighted, a thin white line is drawn around it over
 * the children, to mark the selected picture.
 */
public class CropFrame extends FrameLayout {
    private final Paint linePaint = new Paint();
    private boolean highlighted;

    public CropFrame(Context context) {
        super(context);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setColor(Color.WHITE);
        linePaint.setStrokeWidth(2);
    }

    public void setHighlighted(boolean highlighted) {
        this.highlighted = highlighted;
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (highlighted) {
            canvas.drawRect(1, 1, getWidth() - 1, getHeight() - 1, linePaint);
        }
    }
}
