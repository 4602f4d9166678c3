package com.veldanor.veldanorApp.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

/**
 * Pinch zoom of the whole wall with everything on it. The layout scales and moves itself, so its
 * children keep their own coordinates and draw(Canvas) still renders them unzoomed. Touches reach
 * it only when no child has taken them.
 */
public class ZoomLayout extends RelativeLayout {
    private static final float MIN_ZOOM = 1.0f;
    private static final float MAX_ZOOM = 4.0f;

    /**
     * While false, touches are left alone and the wall cannot be zoomed.
     */
    public boolean zoomEnabled = true;

    private OnZoomListener onZoomListener;
    private float zoomScale = 1.0f;
    private float lastX;
    private float lastY;
    private float lastSpan;
    private int lastPointerCount;

    public ZoomLayout(Context context) {
        super(context);
    }

    public ZoomLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnZoomListener(OnZoomListener listener) {
        onZoomListener = listener;
    }

    /**
     * Scale 1 shows the wall as laid out and also centres it again.
     */
    public void setZoomScale(float scale, boolean animate) {
        zoomScale = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, scale));
        float x = clampTranslation(getTranslationX(), getWidth());
        float y = clampTranslation(getTranslationY(), getHeight());
        if (animate) {
            animate().scaleX(zoomScale).scaleY(zoomScale).translationX(x).translationY(y);
        } else {
            setScaleX(zoomScale);
            setScaleY(zoomScale);
            setTranslationX(x);
            setTranslationY(y);
        }
    }

    // The zoomed wall must keep covering the layout's own bounds, so the move is limited to the
    // part that grew beyond them.
    private float clampTranslation(float value, int size) {
        float max = (zoomScale - 1.0f) * size / 2.0f;
        return Math.max(-max, Math.min(max, value));
    }

    /**
     * Two fingers zoom around their middle, one finger moves a zoomed wall. The listener hears of
     * every step first, and returning true keeps the layout from applying it.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!zoomEnabled) {
            return false;
        }
        TouchPoints touch = new TouchPoints(this, ev);
        int count = touch.count;
        float x = touch.x;
        float y = touch.y;
        float span = touch.span;
        int action = touch.action;
        if (action == MotionEvent.ACTION_MOVE && count == lastPointerCount) {
            float scale = zoomScale;
            if (count > 1 && lastSpan > 0) {
                scale = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoomScale * span / lastSpan));
            }
            if (onZoomListener == null || !onZoomListener.onZoom(this, new ZoomEvent(scale))) {
                // The wall point under the fingers stays under them: the pivot is the centre, so
                // the distance from it grows by the same factor as the scale.
                float pivotX = getLeft() + getPivotX();
                float pivotY = getTop() + getPivotY();
                float factor = scale / zoomScale;
                float tx = x - pivotX - factor * (lastX - pivotX - getTranslationX());
                float ty = y - pivotY - factor * (lastY - pivotY - getTranslationY());
                zoomScale = scale;
                setScaleX(zoomScale);
                setScaleY(zoomScale);
                setTranslationX(clampTranslation(tx, getWidth()));
                setTranslationY(clampTranslation(ty, getHeight()));
            }
        }
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            lastPointerCount = 0;
        } else {
            // A finger going up is still counted in its own event, so the next move only takes
            // the new starting point.
            lastPointerCount = action == MotionEvent.ACTION_POINTER_UP ? -1 : count;
        }
        lastX = x;
        lastY = y;
        lastSpan = span;
        return true;
    }

    public interface OnZoomListener {
        boolean onZoom(ZoomLayout zoomLayout, ZoomEvent e);
    }

    /**
     * One zoom or move step, with the scale it leads to.
     */
    public static class ZoomEvent {
        public final float scale;

        ZoomEvent(float scale) {
            this.scale = scale;
        }
    }
}
