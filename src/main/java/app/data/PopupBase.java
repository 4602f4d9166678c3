/*
 * Wraps a PopupWindow whose touch interceptor closes it when a touch lands outside its bounds.
 * Subclasses reach the window through the protected field and set its content with setContent.
 */
package app.data;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

// popup window that dismisses itself on outside touches

public class PopupBase {
    protected PopupWindow popup;

    public PopupBase(Context context) {
        popup = new PopupWindow(context);
        popup.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {

                // Consumes the outside touch after dismissing. Every other touch returns false, so
                // the popup's own views still handle it.
                if (motionEvent.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    popup.dismiss();
                    return true;
                }

                return false;
            }
        });

        // get the window manager
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

    }

    public void dismiss() {
        popup.dismiss();
    }

    public void setContent(View root) {
        popup.setContentView(root);
    }







}
