package com.veldanor.veldanorApp.layout;

import android.content.Context;
import android.view.MotionEvent;

import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;

import app.data.ImageEditor;

/**
 * The picture inside its crop. Only the selected picture takes touches here, to move and zoom the
 * image within the crop, and the result is stored when the fingers leave. Touches on any other
 * picture go on to its container, which drags and selects it.
 */
public class ZoomImageView extends SubsamplingScaleImageView {
    private final ImageEditor editor;

    public ZoomImageView(Context context, ImageEditor editor) {
        super(context);
        this.editor = editor;
    }

    /**
     * Back to the scale and centre a newly shown image gets. Before the image is ready there is
     * nothing to undo, because it gets them when it becomes ready.
     */
    public void applyDefaultScale() {
        if (isReady()) {
            resetScaleAndCenter();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!editor.selected) {
            return false;
        }
        boolean handled = super.onTouchEvent(event);
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            editor.saveCropState(false);
        }
        return handled;
    }
}
