package app.data;

import android.content.Context;

import app.util.UiUtils;

// computes grid columns and thumbnail sizes for a given width
public class ThumbnailSizer {
    private final int maxSize;
    public final int spacing;
    private int columns;
    private int itemSize;
    private int itemHeight;

    public ThumbnailSizer(Context context, int width) {
        spacing = UiUtils.dpToPx(context, 2);
        maxSize = UiUtils.dpToPx(context, 240);
        computeLayout(width);  //compute layout with width of cell;
    }

    private void computeLayout(int width) {
        // Integer division happens before round, so this is the floor. For example, width 1000
        // with maxSize 480 gives 2, which is then forced up to 3.
        columns = Math.round(width / (maxSize));
        if (columns <= 2) {
            columns = 3;
            itemSize = Math.round(width / 3);
        } else if (columns == 3) {
            itemSize = maxSize;
        } else {
            columns = 4;
            itemSize = Math.round(width / 4);
        }
        // calculate item height by 3/2 ratio
        itemHeight = Math.round(itemSize / 1.5f);

        // Items are widened to width / columns only when the leftover pixels exceed one spacing
        // per column. For example, width 1500 with maxSize 480 leaves 60, which grows items to
        // 500.
        int rem = Math.round(width - columns * itemSize);
        if (rem > (spacing * columns)) {
            // increase item size to take up remaining space
            itemSize = Math.round(width / columns);
            itemHeight = Math.round(itemSize / 1.5f);
        }


    }


    public int getColumns() {
        return columns;
    }

    public int getItemHeight() {
        return itemHeight;
    }

    public int getItemSize() {
        return itemSize;
    }


}
