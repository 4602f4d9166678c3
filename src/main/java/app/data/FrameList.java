/*
 * Builds a fixed, index-addressed list of frame drawable ids at construction. The list holds one
 * fixed drawable first, then 67 drawables looked up by name.
 */
package app.data;

import android.content.Context;

import com.veldanor.lite.R;

import app.util.UiUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

//definition of frame list collection;
public class FrameList {
    /**
     * A capacity of 68 matches the fixed first frame plus the 67 named ones that loadFrames adds.
     */
    private List<FrameItem> frames = new ArrayList<>(68);

    public FrameList(Context context) {
        loadFrames(context);
    }

    private void loadFrames(Context context) {
        int resourceId;
        frames.add(new FrameItem(R.drawable.colorful));
        for (int i = 0; i < 67; i++) {
            // Names run from frame000 to frame066. Locale.ROOT keeps the padded digits ASCII on
            // every device locale.
            String drawableName = String.format(Locale.ROOT, "frame%03d", i);
            resourceId = UiUtils.getResourceId(context, drawableName, "drawable");
            frames.add(new FrameItem(resourceId));
        }
    }

    public int getCount() {
        return frames.size();
    }

    //getting specified frame through index
    public FrameItem getFrame(int index) {
        return frames.get(index);
    }
}
