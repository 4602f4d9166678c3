/*
 * Lists the image files in the app-private userWalls directory as a grid of thumbnails. The
 * constructor leaves the path list empty; loadUserWalls fills it with absolute paths, and getView
 * and getPath index into it. deleteWall removes the file, the list entry and any database row
 * whose file name matches.
 */
package app.ui.adapter;

import android.content.Context;
import android.content.ContextWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.request.RequestOptions;
import com.veldanor.veldanorApp.data.AppDatabase;
import com.veldanor.veldanorApp.data.PictureDao2;
import com.veldanor.veldanorApp.data.RoomPicture;

import app.data.ThumbnailSizer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class UserWallAdapter extends BaseAdapter {

    private Context context;
    private ThumbnailSizer gridSize;
    private List<String> paths;


    public UserWallAdapter(Context context, ThumbnailSizer gridSize){

        this.context = context;
        this.gridSize = gridSize;
        paths = new ArrayList<String>();
    }

    /**
     * Delete a wallpaper from the database and its file from storage.
     */
    public void deleteWall(int pos) {
        // pos must be a valid index; the path is read before the entry is removed because it is
        // needed for both the file and the name.
        String path = paths.get(pos);
        File file = new File(path);
        // The list entry and the database row are removed whatever delete returns.
        file.delete();
        paths.remove(pos);
        // The lookup uses the bare file name, e.g. ".../userWalls/a.jpg" gives "a.jpg".
        String wallName = path.substring(path.lastIndexOf("/")+1);
        AppDatabase db = AppDatabase.getInstance(context);
        PictureDao2 wallDao = db.pageDao();
        RoomPicture wall = wallDao.getByFileName(wallName);
        if (wall != null)
            wallDao.delete(wall);
    }

    public void loadUserWalls() {
        paths.clear();
        ContextWrapper cw = new ContextWrapper(context);
        // getDir creates the directory when it does not exist yet.
        File directory = cw.getDir("userWalls", Context.MODE_PRIVATE);
        if (!directory.isDirectory())
            return;
        // The order of listFiles is not specified, so the grid order may differ between loads.
        File[] walls = directory.listFiles();
        for (int i = 0; i < walls.length; i++) {
            paths.add(walls[i].getAbsolutePath());
        }
    }

    public String getPath(int pos) {
        return paths.get(pos);
    }

    public int getWallCount() {
        return paths.size();
    }

    @Override
    public int getCount() {
        return paths.size();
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
        ImageView view;

        // Size, scale type and padding are set only when the view is created; a recycled view
        // keeps them.
        if (convertView == null) {
            view = new ImageView(context);
            int imageWidth = this.gridSize.getItemSize();
            int imageHeight = this.gridSize.getItemHeight();
            view.setLayoutParams(new AbsListView.LayoutParams(imageWidth, imageHeight));
            view.setScaleType(ImageView.ScaleType.CENTER_CROP);
            int padding = this.gridSize.spacing;
            view.setPadding(padding, padding, padding, padding);
        } else
            view = (ImageView) convertView;

        RequestOptions requestOptions = new RequestOptions().centerCrop().priority(com.bumptech.glide.Priority.HIGH);
        File file = new File(paths.get(pos));
        com.bumptech.glide.Glide.with(this.context).load(file)
                .apply(requestOptions).into(view);

        return view;
    }
}
