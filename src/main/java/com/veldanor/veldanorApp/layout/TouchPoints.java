package com.veldanor.veldanorApp.layout;

import android.view.MotionEvent;
import android.view.View;

/**
 * A touch on a view read in its parent's coordinates, which do not change while the view moves,
 * scales or rotates: the middle of the fingers, their distance and angle (0 with one finger),
 * their count and the action.
 */
final class TouchPoints {
    final float x;
    final float y;
    final float span;
    final float angle;
    final int count;
    final int action;

    TouchPoints(View view, MotionEvent ev) {
        MotionEvent event = MotionEvent.obtain(ev);
        event.transform(view.getMatrix());
        event.offsetLocation(view.getLeft(), view.getTop());
        count = event.getPointerCount();
        float sumX = 0;
        float sumY = 0;
        for (int i = 0; i < count; i++) {
            sumX += event.getX(i) / count;
            sumY += event.getY(i) / count;
        }
        x = sumX;
        y = sumY;
        if (count > 1) {
            span = (float) Math.hypot(event.getX(1) - event.getX(0), event.getY(1) - event.getY(0));
            angle = (float) Math.toDegrees(Math.atan2(event.getY(1) - event.getY(0), event.getX(1) - event.getX(0)));
        } else {
            span = 0;
            angle = 0;
        }
        action = event.getActionMasked();
        event.recycle();
    }
}
