/*
 * On a long press in the wall grid, replaces the container's children with a preview of that wall
 * with a watermark image stacked over it. When a touch ends, the header and grid are put back.
 * onItemLongClick builds the preview and installs ResetTouchListener on the container. The
 * previewing flag makes that listener restore the grid once per preview.
 */
package app.ui.popup;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;
import com.veldanor.lite.R;

import app.ui.adapter.WallAdapter;

import java.io.File;

public class LongClickPreview implements AdapterView.OnItemLongClickListener {
    private Context context;
    private LinearLayout container;
    private LinearLayout headerLayout;
    private GridView gridView;
    private WallAdapter wallAdapter;
    private RelativeLayout previewLayout;
    private View.OnTouchListener touchListener = new ResetTouchListener();
    /**
     * True from a long press until the first ACTION_UP on the container restores the grid.
     */
    private boolean previewing = false;


    public LongClickPreview(Context context, LinearLayout container,
                            LinearLayout headerLayout, GridView gridView, WallAdapter wallAdapter) {
        this.context = context;
        this.container = container;
        this.headerLayout = headerLayout;
        this.gridView = gridView;
        this.wallAdapter = wallAdapter;
    }

    public View.OnTouchListener getTouchListener() {
        return touchListener;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onItemLongClick(AdapterView<?> list, View view, int i, long l) {
        previewing = true;

        previewLayout = new RelativeLayout(context);
        // Reuses the container's layout params so the preview takes the same space. Both image
        // views below share that same params object.
        previewLayout.setLayoutParams(container.getLayoutParams());
        ImageView imageView = new ImageView(context);
        imageView.setLayoutParams(previewLayout.getLayoutParams());

        RequestOptions options = new RequestOptions().fitCenter().priority(Priority.HIGH);
        int drawableId = wallAdapter.getDrawableIdAt(i);
        File file = wallAdapter.getWallFile(i);

        RequestManager glide = com.bumptech.glide.Glide.with(context);
        // Set as the request manager's defaults, so the load from it uses fitCenter and high
        // priority.
        glide.applyDefaultRequestOptions(options);

        // A drawable id of 0 means there is no resource, so the image loads from the adapter's
        // file instead.
        glide.load(drawableId != 0 ? Integer.valueOf(drawableId) : Uri.fromFile(file))
                .into(imageView);

        previewLayout.addView(imageView);

        // add watermark;

        ImageView watermarkImg = new ImageView(context);
        watermarkImg.setLayoutParams(previewLayout.getLayoutParams());
        glide = com.bumptech.glide.Glide.with(context);
        glide.applyDefaultRequestOptions(options);
        glide.load(androidx.core.content.res.ResourcesCompat.getDrawable(context.getResources(), R.drawable.watermark, null))
                .into(watermarkImg);

        // Added after the wall image, so the RelativeLayout draws the watermark on top of it.
        previewLayout.addView(watermarkImg);

        container.setOnTouchListener(getTouchListener());

        container.setClickable(true);
        container.setFocusable(true);
        container.setFocusableInTouchMode(true);
        // Header and grid leave the container but stay in fields, and the touch listener re-adds
        // them in that order.
        container.removeAllViews();
        container.addView(previewLayout);
        // Returning true consumes the long press, so no item click follows it.
        return true;
    }

    private class ResetTouchListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            // Acts only while previewing. Any other touch returns false and gets normal handling.
            if (motionEvent.getAction() == MotionEvent.ACTION_UP && previewing) {
                container.removeAllViews();
                container.addView(headerLayout);
                container.addView(gridView);
                previewing = false;
                return true;
            }
            return false;
        }
    }


}
