/*
 * Supplies a grid with stored wallpapers from the database, held in a static list separate from
 * PremiumWallAdapter's. Which wallpapers are listed depends on PremiumWallAdapter.isPremium, and
 * the static wallLimit counts how many leading items get the new mark. The constructor and reload
 * both refresh the limit and then the list. getView loads each thumbnail from a drawable or a file
 * and overlays a free mark, a new mark or nothing.
 */
package app.ui.adapter;

import android.content.Context;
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
import com.veldanor.veldanorApp.data.RoomPicture;

import app.data.ThumbnailSizer;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class WallAdapter extends BaseAdapter {


    /**
     * Static, so every instance reads the list that the last loadWalls built.
     */
    public static List<RoomPicture> walls;
    private Context context;
    private ThumbnailSizer gridSize;
    /**
     * Public and static; getView marks positions below this value as new unless they are free.
     */
    public static int wallLimit;

    public WallAdapter(Context context, ThumbnailSizer gridSize){

        this.context = context;
        this.gridSize = gridSize;
        refreshLimit();
        loadWalls();
    }

    /**
     * Load the stored wallpapers from the database, leaving out user pictures.
     */
    private void loadWalls() {
        AppDatabase db = AppDatabase.getInstance(context);
        List<RoomPicture> allWalls = db.pageDao().getAll();
        walls = new ArrayList<>();
        // Without premium only positions above 10000 are listed, with premium all above 30.
        for (RoomPicture wall: allWalls) {
                if (!PremiumWallAdapter.isPremium()) {
                    // Positions up to and including 10000 are skipped here.
                    if ((wall.getPosition() <= 10000) || (wall.getUserPicture()))
                        continue;
                } else {
                    // Example: position 30 is skipped and 31 is kept.
                    if ((wall.getPosition() <= 30) || (wall.getUserPicture()))
                        continue;
                }
            walls.add(wall);
        }
        Collections.sort(walls);
    }

    /**
     * Get the drawable resource ID of a wallpaper thumbnail resource.
     */
    private int getDrawableId(String name) {
        int resId;
        try {
            // Returns 0 when no drawable has this name, and -1 only if the lookup throws.
            resId = this.context.getResources().getIdentifier(name, "drawable", this.context.getPackageName());
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
        return resId;
    }

    /**
     * Refreshes the number of leading wallpapers marked as new.
     */
    private void refreshLimit() {
        AppDatabase db = AppDatabase.getInstance(context);
        boolean isPremium = PremiumWallAdapter.isPremium();
        // Premium and non-premium users get the count from different DAO queries.
        int newLimit = isPremium ? db.pageDao().countLatestAdded()
                : db.pageDao().countDefaultPositionMatches();
        wallLimit = newLimit;
    }

    /**
     * Get the drawable resource id of a wallpaper with specific position in the grid.
     */
    public int getDrawableIdAt(int position) {
        String fileName = walls.get(position).getFileName();
        // Every ".jpg" is removed from the file name to form the resource name.
        int resId = getDrawableId(fileName.replace(".jpg", ""));
        return  resId;
    }

    /**
     * The file which is corresponding to the wallpaper.
     */
    public File getWallFile(int position) {
        // Files are looked up in the same directory PremiumWallAdapter uses, under the wallpaper's
        // file name.
        return new File(WallActivity.premiumWallsDir, walls.get(position).getFileName());
    }

    public String getWallName(int position) {
        String wallName = walls.get(position).getFileName();
        return wallName;
    }

    /**
     * Reload the limit and the wallpapers from the database and refresh the view.
     */
    public void reload() {
        refreshLimit();
        loadWalls();
        // Listeners are told only after both the limit and the list are current.
        notifyDataSetChanged();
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
        // Unlike PremiumWallAdapter, the thumbnail is sized on every call, so recycled views
        // always match the grid.
        int imageWidth = gridSize.getItemSize();
        int imageHeight = gridSize.getItemHeight();
        thumbnailImage.setLayoutParams(new RelativeLayout.LayoutParams(imageWidth, imageHeight));
        thumbnailImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        int padding = gridSize.spacing;
        thumbnailImage.setPadding(padding, padding, padding, padding);

        RequestOptions requestOptions = new RequestOptions().centerCrop().priority(com.bumptech.glide.Priority.HIGH);
        int drawableId = getDrawableIdAt(pos);
        File wallFile = getWallFile(pos);
        boolean isFree = walls.get(pos).isFree();
        // A drawable ID of 0 means there is no bundled resource, so the file's Uri is loaded
        // instead.
        Object wallRes = drawableId != 0 ? drawableId : Uri.fromFile(wallFile);
        Glide.with(context).load(wallRes)
                .apply(requestOptions).into(thumbnailImage);

        ImageView thumbnailUnlock = view.findViewById(R.id.newMarkImage);
        thumbnailUnlock.setLayoutParams(new RelativeLayout.LayoutParams(gridSize.getItemSize(), gridSize.getItemHeight()));
        thumbnailUnlock.setScaleType(ImageView.ScaleType.CENTER_CROP);
        thumbnailUnlock.setPadding(padding, padding, padding, padding);

        // Free takes precedence over new; with wallLimit 3, positions 0 to 2 get the new mark when
        // they are not free.
        if (isFree) {
            Glide.with(context)
                    .load(R.drawable.free_wall).apply(requestOptions).into(thumbnailUnlock);
        } else if (pos + 1 <= wallLimit) {
            Glide.with(context)
                    .load(R.drawable.new_wall).apply(requestOptions).into(thumbnailUnlock);
        } else {
            // A load started for this recycled view's earlier position must not land here later.
            Glide.with(context).clear(thumbnailUnlock);
            // The transparent image replaces whatever mark the cleared view last showed.
            thumbnailUnlock.setImageResource(android.R.color.transparent);
        }

        return view;
    }
}
