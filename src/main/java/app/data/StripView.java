/*
 * Custom view that overlays a grid of semi-transparent white lines, stripCount horizontal and
 * stripCount vertical, spaced evenly. onLayout sizes the two line drawables to the view, and
 * onDraw shifts the canvas to each offset and draws them there. setVisibility toggles only whether
 * the lines are drawn, not the view's own visibility.
 */
package app.data;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

public class StripView extends View {
    /**
     * Package-private with a default of 5. setStripCount changes it and redraws.
     */
    int stripCount = 5;
    private boolean showStrips = false;
    private Drawable horizontalStrip;
    private Drawable verticalStrip;
    /**
     * 1.1dp in pixels; at density 3 that is 3.3, which setBounds truncates to 3.
     */
    private final float stripHeight;
    private final Paint paint;

    public StripView(Context context) {
        this(context, null);
    }

    //initialize stripe;
    public StripView(Context context, AttributeSet attrs) {
        super(context, attrs);
        horizontalStrip = new ColorDrawable(Color.WHITE);
        horizontalStrip.setAlpha(200);
        verticalStrip = new ColorDrawable(Color.WHITE);
        verticalStrip.setAlpha(200);
        stripHeight = (float) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                1.1f, context.getResources().getDisplayMetrics());
        paint = new Paint();
        //color gradient for paint
        paint.setShader(new LinearGradient(0, 0, 0, getHeight(), Color.BLACK, Color.WHITE, Shader.TileMode.MIRROR));
        paint.setAntiAlias(true);
    }

    // fraction of the size at which the strip with this index is placed
    private float computeStripFraction(int index) {
        // Splits the size into stripCount+1 equal parts and returns the (index+1)th boundary, so
        // no line sits on an edge. With 5 strips, index 0 gives 1/6 and index 4 gives 5/6.
        final float scale = 1.0f / (stripCount + 1);
        final int mul = (index + 1);
        return (scale * (float) mul);
    }

    public void setStripCount(int count) {
        stripCount = count;
        invalidate();
    }

    // strips are drawn horizontally and vertically
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (showStrips) {
            final int count = stripCount;
            // Both directions use the larger side. On a 600x900 view the spacing is 150 both ways,
            // so vertical lines land at 150 to 750 and those from 600 onward fall at or past the
            // right edge.
            final int maxSize = Math.max(getWidth(), getHeight());
            for (int i = 0; i < count; i++) {
                final float frac = computeStripFraction(i);
                final float dy = frac * (float) maxSize;
                // Each translate is undone at once, so every offset is measured from the original
                // origin.
                canvas.translate(0, dy);
                horizontalStrip.draw(canvas);
                canvas.translate(0, -dy);
                canvas.translate(dy, 0);
                verticalStrip.draw(canvas);
                canvas.translate(-dy, 0);
            }

            paint.setShader(new LinearGradient(0, 0, 20, 20, Color.BLACK, Color.WHITE, Shader.TileMode.MIRROR));

        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // horizontalStrip is a bar stripHeight tall and verticalStrip is a column stripHeight wide.
        // onDraw shifts them down and right.
        horizontalStrip.setBounds(0, 0, r - l, (int) stripHeight);
        verticalStrip.setBounds(0, 0, (int) stripHeight, b - t);
    }

    @Override
    public void setVisibility(int v) {
        // super.setVisibility is not called, so the view keeps its visibility and layout space.
        // Only the strip flag changes, and any other value leaves it as it was.
        switch (v) {
            case View.VISIBLE:
                showStrips = true;
                break;
            case View.GONE:
            case View.INVISIBLE:
                showStrips = false;
                break;
        }
        invalidate();
    }
}
