/*
 * Supplies a grid with stored non-user wallpapers, held in a static list that all instances and
 * static methods share and rebuild through reloadWalls. The static premium flag decides which
 * wallpapers the list keeps. The constructor sets that flag from the billing subscription or the
 * override, and unlockPremium sets it directly. purchaseWall moves a wallpaper above position
 * 10000 to just after the highest stored position and rebuilds the list. getView draws each
 * thumbnail with its free mark and grey filter.
 */
package app.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.veldanor.lite.R;
import com.veldanor.veldanorApp.activity.WallActivity;
import com.veldanor.veldanorApp.data.AppDatabase;
import com.veldanor.veldanorApp.data.PictureDao2;
import com.veldanor.veldanorApp.data.RoomPicture;

import app.data.ThumbnailSizer;
import app.billing.BillingManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PremiumWallAdapter extends BaseAdapter {


    /**
     * Static, so a rebuild by any instance or static method replaces the list that every instance
     * reads in getCount and getView.
     */
    public static List<RoomPicture> walls;
    private final Context context;
    private final ThumbnailSizer gridSize;
    private AppDatabase database;
    /**
     * Number of free slots, counted once at construction; getView greys out positions from
     * newCount + 3 on, so with newCount 5 positions 0 to 7 show normally.
     */
    public int newCount = 0;
    /**
     * Decides which wallpapers reloadWalls keeps; it is static, so it holds across instances until
     * the next constructor call recomputes it.
     */
    private static boolean premiumUnlocked;
    /**
     * Set only by setPremiumOverride and read only in the constructor, so it takes effect when the
     * next adapter is built.
     */
    private static boolean premiumOverride;

    public PremiumWallAdapter(Context context, ThumbnailSizer gridSize){
        this.context = context;
        this.database = AppDatabase.getInstance(context);
        this.newCount = database.pageDao().countFreeSlots();

        this.gridSize = gridSize;
        // Recomputed on every construction, so an earlier unlockPremium is reset to false here
        // when there is neither a subscription nor an override.
        if (BillingManager.getInstance().isSubscribed() || premiumOverride)
            premiumUnlocked = true;
        else
            premiumUnlocked = false;
        // Runs after the flag is set because the filter in reloadWalls reads it.
        reloadWalls(context);
    }

    /**
     * Unlock premium walls and refresh the list in order to display them.
     */
    public static void unlockPremium(Context context) {
        premiumUnlocked = true;
        reloadWalls(context);
    }

    /**
     * Gives a wallpaper with a position above 10000 the position after {@link #getNewCount},
     * stores it and reloads the list. Returns false if no wallpaper has the given file name.
     */
    public static boolean purchaseWall(Context context, String wallName) {
        AppDatabase db = AppDatabase.getInstance(context);
        RoomPicture wallpaper = db.pageDao().getByFileName(wallName);
        if (wallpaper != null) {
            if (wallpaper.getPosition() > 10000) {
                // Example: with a highest stored position of 42 the wallpaper gets 43, which also
                // brings it under the 10000 bound the locked filter uses.
                wallpaper.setPosition(getNewCount(context)+1);
                db.pageDao().update(wallpaper);
            }
            // The list is rebuilt whether or not the position changed, so a found wallpaper always
            // returns true.
            reloadWalls(context);
            return true;
        }
        return false;
    }

    /**
     * Reloads the list of wallpapers which should be contained in the view.
     */
    private static void reloadWalls(Context context) {
        PictureDao2 dao = AppDatabase.getInstance(context).pageDao();
        if (dao != null) {
            List<RoomPicture> allWalls = dao.getAll();
            walls = new ArrayList<>(30);
            if (premiumUnlocked) {
                for (RoomPicture wall : allWalls) {
                    if (!wall.getUserPicture())
                        walls.add(wall);
                }
            } else {
                for (RoomPicture wall : allWalls) {
                    // Locked mode keeps only positions below 10000, so position 10000 itself is
                    // dropped, and it always leaves out default_black.jpg.
                    if (!wall.getUserPicture() && (wall.getPosition() < 10000) && !wall.getFileName().equals("default_black.jpg"))
                        walls.add(wall);
                }
            }
            Collections.sort(walls);
        }
    }

    /**
     * Get the ressource ID of a drawable resource which can be displayed from within the app.
     */
    private int getDrawableId(String name) {
        int resId;
        try {
            // getIdentifier returns 0 when no drawable has this name; -1 comes back only if the
            // lookup throws.
            resId = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
        return resId;
    }

    public static int getNewCount(Context context) {
        // Returns the highest stored position rather than a count; purchaseWall adds one to it for
        // the next slot.
        return AppDatabase.getInstance(context).pageDao().getMaxPosition();
    }

    /**
     * Check if premium wallpapers are unlocked.
     */
    public static boolean isPremium() {
        return premiumUnlocked;
    }

    /**
     * Overrides premium status to 'true'.
     */
    public static void setPremiumOverride() {
        premiumOverride = true;
    }

    public String getWallName(int position) {
        String wallName = walls.get(position).getFileName();
        return wallName;
    }

    @Override
    public int getCount() {
        return walls.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int pos, View convertView, ViewGroup parent) {
        View view;

        if (convertView == null) {
            LayoutInflater layoutInflater = LayoutInflater.from(context);
            view = layoutInflater.inflate(R.layout.premium_gridview, null);
        } else
            view = convertView;

        ImageView thumbnailImage = view.findViewById(R.id.imageView);
        RoomPicture wallpaper = walls.get(pos);
        boolean isFree = wallpaper.isFree();

        // Size the thumbnail for new views and for items before the greyed-out range.
        if ((convertView == null) || (pos < newCount + 3)) {

            // A recycled view at a greyed-out position keeps whatever size and padding it had
            // before.
            int imageWidth = gridSize.getItemSize();
            int imageHeight = gridSize.getItemHeight();
            thumbnailImage.setLayoutParams(new RelativeLayout.LayoutParams(imageWidth, imageHeight));
            thumbnailImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
            int padding = gridSize.spacing;
            thumbnailImage.setPadding(padding, padding, padding, padding);
        }
        RequestOptions requestOptions = new RequestOptions().centerCrop().priority(com.bumptech.glide.Priority.HIGH);
        String fileName = walls.get(pos).getFileName();
        // The resource name is the file name with every ".jpg" removed, e.g. "dawn.jpg" becomes
        // "dawn".
        int drawableId = getDrawableId(fileName.replace(".jpg", ""));
        File wallFile = new File(WallActivity.premiumWallsDir, fileName);
        // If we don't find the wallpaper's resource ID we try to load it as a file.
        Object wallRes = drawableId != 0 ? drawableId : Uri.fromFile(wallFile);
        Glide.with(context).load(wallRes)
                .apply(requestOptions).into(thumbnailImage);

        // Free wallpapers get the 'free wallpaper' mark, all others none.
        // Items from newCount + 3 on are greyed out.

        ImageView thumbnailUnlock = view.findViewById(R.id.newMarkImage);
        int imageWidth = gridSize.getItemSize();
        int imageHeight = gridSize.getItemHeight();
        thumbnailUnlock.setLayoutParams(new RelativeLayout.LayoutParams(imageWidth, imageHeight));
        thumbnailUnlock.setScaleType(ImageView.ScaleType.CENTER_CROP);
        int padding = gridSize.spacing;
        thumbnailUnlock.setPadding(padding, padding, padding, padding);
        if (isFree)
            Glide.with(context)
                    .load(R.drawable.free_wall).apply(requestOptions).into(thumbnailUnlock);
        else
            thumbnailUnlock.setImageResource(android.R.color.transparent);

        // The filter is set or cleared on every call because a recycled view may still carry the
        // grey from an earlier position; alpha 200 leaves some of the image visible.
        if (pos >= newCount + 3) {
            thumbnailImage.setColorFilter(Color.argb(200, 185, 185, 185), PorterDuff.Mode.SRC_ATOP);
        }
        else if (pos < newCount + 3)
           thumbnailImage.setColorFilter(null);

        return view;
    }
}
