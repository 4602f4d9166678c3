/*
 * Keeps one project's model objects in memory and uses static helpers to manage its on-disk layout
 * under the app's private projects directory: a project<id> folder holding a pictures subfolder
 * and preview.jpg. savePreview renders a view group into a screen-sized bitmap, passes it through
 * cropBlackBorders and writes the result as JPEG on a worker thread. It then joins that thread, so
 * the caller blocks until the write finishes or fails.
 */
package app.data;

import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.ViewGroup;

import com.veldanor.veldanorApp.activity.WallActivity;
import com.veldanor.veldanorApp.data.Picture;
import com.veldanor.veldanorApp.data.Project;
import com.veldanor.veldanorApp.data.RoomPicture;

import app.util.UiUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ProjectStore {
    private Project project;
    /**
     * The constructor replaces this initial list with the caller's list as passed, so the two
     * share one list.
     */
    private List<Picture> pictures = new ArrayList<>();
    /**
     * Stays null until setRoomPicture is called.
     */
    private RoomPicture roomPicture;

    public ProjectStore(Project project, List<Picture> pictures) {
        this.project = project;
        this.pictures = pictures;
    }

    /**
     * Removes the project<id> folder and everything under it. A folder that does not exist is
     * passed over quietly, because isDirectory and delete both just return false.
     */
    public static void deleteProject(Context context, long id) {
        File projectDir = getProjectDir(context, id);
        deleteRecursive(projectDir);
    }

    private static void deleteRecursive(File fileOrDirectory) {
        // Children are deleted first because File.delete removes only empty directories.
        if (fileOrDirectory.isDirectory())
            for (File child : fileOrDirectory.listFiles())
                deleteRecursive(child);

        fileOrDirectory.delete();
    }

    /**
     * getDir creates the shared projects folder if needed, but the per-project folder is only a
     * path here; id 7 gives project7 inside it.
     */
    public static File getProjectDir(Context context, long id) {
        // private app directory, other applications can not access it

        ContextWrapper cw = new ContextWrapper(context);
        File projectsDir = cw.getDir("projects", Context.MODE_PRIVATE);

        File dir = new File(projectsDir, "project" + id);

        return dir;
    }


    public static File getPicturesDir(Context context, long id) {
        return new File(getProjectDir(context, id), "pictures");
    }

    public static File getPreviewFile(Context context, long id) {
        return new File(getProjectDir(context, id), getPreviewFileName());
    }


    public static String getPreviewFileName() {
        return "preview.jpg";
    }

    public static void savePreview(final WallActivity activity, final ViewGroup group, final long id) {
        // Skips the preview entirely when the activity's wall width or height is zero.
        if (activity.wallSize[0] == 0 || activity.wallSize[1] == 0)
            return;

        Runnable r = () -> {
            File dir = getProjectDir(activity.getApplicationContext(), id);
            // Created here because getProjectDir only builds the path.
            if (!dir.exists())
                dir.mkdirs();

            File outFile = new File(dir, getPreviewFileName());

            // The canvas takes the screen size rather than the group's size. The bitmap returned
            // by cropBlackBorders is what gets saved.
            int w = Math.round(UiUtils.getScreenWidth(activity));
            int h = Math.round(UiUtils.getScreenHeight(activity));

            Bitmap bitmap = Bitmap.createBitmap(Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)); // width-height
            Canvas c = new Canvas(bitmap);
            group.buildDrawingCache();
            group.draw(c);

            Bitmap empty = UiUtils.cropBlackBorders(bitmap);

            FileOutputStream outStream = null;

            try {
                outStream = new FileOutputStream(outFile);
                // JPEG at quality 80 on a 0 to 100 scale.
                empty.compress(Bitmap.CompressFormat.JPEG, 80, outStream);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (outStream != null) {
                    try {
                        outStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        };

        Thread tr = new Thread(r);
        tr.start();
        try {
            // Waiting makes the method synchronous, so the file is complete when it returns. An
            // interrupt ends the wait but not the worker thread.
            tr.join();
        } catch (InterruptedException d) {
            d.printStackTrace();
        }
    }

    public Project getProject() {
        return project;
    }

    public List<Picture> getPictures() {
        return pictures;
    }

    public RoomPicture getRoomPicture() {
        return roomPicture;
    }

    public void setRoomPicture(RoomPicture roomPicture) {
        this.roomPicture = roomPicture;
    }


}
