package app.viewmodel;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import com.veldanor.veldanorApp.data.AppDatabase;
import com.veldanor.veldanorApp.data.Picture;
import com.veldanor.veldanorApp.data.PictureDao;
import com.veldanor.veldanorApp.data.Project;
import com.veldanor.veldanorApp.data.ProjectDao;

import app.data.ProjectStore;

import java.util.Date;

/**
 * Projects and their pictures for the activities, read and written through the shared
 * AppDatabase.
 */
public class ProjectViewModel extends AndroidViewModel {
    private final ProjectDao projectDao;
    private final PictureDao pictureDao;

    public ProjectViewModel(Application application) {
        super(application);
        AppDatabase database = AppDatabase.getInstance(application);
        projectDao = database.projectDao();
        pictureDao = database.pictureDao();
    }

    /**
     * The project changed last. With no project stored, the value is a ProjectStore whose
     * getProject() is null.
     */
    public LiveData<ProjectStore> getCurrentProject() {
        return projectDao.getCurrentProject();
    }

    /**
     * Stores a new project on the wall roomId and returns it as LiveData.
     */
    public LiveData<ProjectStore> addProject(Long roomId, String name) {
        long id = projectDao.insert(new Project(roomId, name, new Date()));
        return projectDao.getProject(id);
    }

    public LiveData<ProjectStore> getProject(long id) {
        return projectDao.getProject(id);
    }

    /**
     * Saves the picture and marks its project as the one changed last.
     */
    public void savePicture(Picture picture) {
        pictureDao.update(picture);
        projectDao.updateModified(picture.getProjectId(), new Date());
    }

    /**
     * Removes the picture's row.
     */
    public void deletePicture(Picture picture) {
        pictureDao.delete(picture);
    }
}
