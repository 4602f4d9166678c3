/*
 * Declares project persistence: insert returning a long, then delete, update, and deletion,
 * renaming and modified-date changes by uuid, plus LiveData reads of one ProjectStore, the current
 * ProjectStore, and all projects.
 */
package com.veldanor.veldanorApp.data;

import androidx.lifecycle.LiveData;

import app.data.ProjectStore;

import java.util.Date;
import java.util.List;

public interface ProjectDao {

  long insert(Project project);

  void delete(Project project);

  void update(Project project);

  LiveData<ProjectStore> getProject(long uuid);

  void deleteById(long uuid);

  void rename(long uuid, String name);

  void updateModified(long uuid, Date modified);

  LiveData<List<Project>> getAll();

  LiveData<ProjectStore> getCurrentProject();

}
