package app.data;

// model for a frame item

public class FrameItem {
    /**
     * Drawable resource id, fixed at construction.
     */
    private int resourceId;

    public FrameItem(int resId) {
        resourceId = resId;
    }

    public int getResId() {
        return resourceId;
    }


}
