package com.veldanor.veldanorApp.layout;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import app.data.ImageEditor;

/**
 * Drags a picture with one finger and pinches it with two. A touch that does not move is a click,
 * which selects the picture. When the fingers leave, the editor stores the new position and folds
 * the pinch scale into the picture's size, and then calls resetScaleX/resetScaleY.
 */
public class DragTouchListener implements View.OnTouchListener {
    private static final float MAX_SCALE = 10.0f;

    private final boolean rotateEnabled;
    private final boolean translateEnabled;
    private final boolean scaleEnabled;
    private final float minimumScale;
    private final ImageEditor editor;
    /**
     * The pinch scale set on the view since the editor last folded it into the size.
     */
    private float scaleX = 1.0f;
    private float scaleY = 1.0f;
    private float downX;
    private float downY;
    private float lastX;
    private float lastY;
    private float lastSpan;
    private float lastAngle;
    private int lastPointerCount;
    private boolean moved;

    public DragTouchListener(boolean rotateEnabled, boolean translateEnabled, boolean scaleEnabled,
                             float minimumScale, ImageEditor editor) {
        this.rotateEnabled = rotateEnabled;
        this.translateEnabled = translateEnabled;
        this.scaleEnabled = scaleEnabled;
        this.minimumScale = minimumScale;
        this.editor = editor;
    }

    public void resetScaleX() {
        scaleX = 1.0f;
    }

    public void resetScaleY() {
        scaleY = 1.0f;
    }

    private float limitScale(float scale) {
        return Math.max(minimumScale, Math.min(MAX_SCALE, scale));
    }

    @Override
    public boolean onTouch(View view, MotionEvent ev) {
        TouchPoints touch = new TouchPoints(view, ev);
        int count = touch.count;
        float x = touch.x;
        float y = touch.y;
        float span = touch.span;
        float angle = touch.angle;
        int action = touch.action;

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                downX = x;
                downY = y;
                moved = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (count != lastPointerCount) {
                    break;
                }
                // One finger has to pass the touch slop before the picture moves, so a tap stays
                // a click. The last point is kept until then.
                if (!moved && count == 1 && Math.hypot(x - downX, y - downY)
                        < ViewConfiguration.get(view.getContext()).getScaledTouchSlop()) {
                    return true;
                }
                moved = true;
                if (translateEnabled) {
                    view.setTranslationX(view.getTranslationX() + x - lastX);
                    view.setTranslationY(view.getTranslationY() + y - lastY);
                }
                if (count > 1) {
                    if (scaleEnabled && lastSpan > 0) {
                        float factor = span / lastSpan;
                        scaleX = limitScale(scaleX * factor);
                        scaleY = limitScale(scaleY * factor);
                        view.setScaleX(scaleX);
                        view.setScaleY(scaleY);
                    }
                    if (rotateEnabled) {
                        view.setRotation(view.getRotation() + angle - lastAngle);
                    }
                }
                editor.refreshLabels();
                editor.positionLabel();
                break;
            case MotionEvent.ACTION_UP:
                if (moved) {
                    editor.saveCropState(true);
                } else {
                    view.performClick();
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                if (moved) {
                    editor.saveCropState(true);
                }
                break;
        }
        // A finger going up is still counted in its own event, so the next move only takes the
        // new starting point.
        lastPointerCount = action == MotionEvent.ACTION_POINTER_UP ? -1 : count;
        lastX = x;
        lastY = y;
        lastSpan = span;
        lastAngle = angle;
        return true;
    }
}
