/*
 * Holds what one popup row shows (a title and an icon) plus its action id and a keep-open flag.
 */
package app.data;

import android.graphics.drawable.Drawable;

public class ActionItem {
    private String title;
    private Drawable icon;
    private boolean keepOpen;
    /**
     * Defaults to -1, the same id the no-argument constructor passes along with a null title and
     * icon.
     */
    private int id = -1;

    public ActionItem() {
        this(-1, null, null);
    }

    public ActionItem(int id, String title, Drawable icon) {
        this.title = title;
        this.icon = icon;
        this.id = id;
    }

    public int getId() {
        return id;
    }

    //getter for icon
    public Drawable getIcon() {
        return icon;
    }

    //getter for title
    public String getTitle() {
        return title;
    }

    //getter for keep open flag
    public boolean isKeepOpen() {
        return keepOpen;
    }
}
