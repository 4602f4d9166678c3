/*
 * Shows the projects from projectDao's getAll LiveData in a two-column grid and handles picking,
 * renaming and deleting them. The observer set up in onCreate refills the list that the adapter
 * shares. onProjectSelected and onProjectLongClick are public and take the chosen Project: the
 * first ends the activity with that project's id as its result, and the second opens dialogs that
 * write through the same DAO. Renames and deletes are never applied to the list directly; it
 * changes only when getAll emits again. The id of the project the caller has open arrives under
 * PROJECT_ID_KEY, and that project can not be deleted here.
 */
package com.veldanor.veldanorApp.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.veldanor.lite.R;
import com.veldanor.veldanorApp.data.AppDatabase;
import com.veldanor.veldanorApp.data.Project;
import com.veldanor.veldanorApp.data.ProjectDao;

import app.data.ProjectStore;
import app.ui.adapter.ProjectAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the stored projects. A tap returns the project's id to WallActivity (request 555), a long
 * press renames or deletes it.
 */
public class ProjectActivity extends AppCompatActivity {

    /**
     * Extra key under which the caller passes the open project's id; it is read in onCreate and is
     * not the key of the result.
     */
    public static final String PROJECT_ID_KEY = "project_id";

    private final List<Project> projects = new ArrayList<>();
    private ProjectAdapter adapter;
    private ProjectDao projectDao;
    // The project open in WallActivity; it can not be deleted from here.
    private long openProjectId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_project);
        // Without the extra the default -1 is used, so the delete guard then matches only a
        // project whose id is -1.
        openProjectId = getIntent().getLongExtra(PROJECT_ID_KEY, -1);
        projectDao = AppDatabase.getInstance(this).projectDao();

        RecyclerView recyclerView = findViewById(R.id.rv_projects);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        // Each cell gets half the screen width to match the two columns: a 1080-pixel-wide screen
        // gives 540.
        adapter = new ProjectAdapter(this, projects, getResources().getDisplayMetrics().widthPixels / 2);
        recyclerView.setAdapter(adapter);

        // The adapter keeps the list by reference, so it is refilled in place on every change.
        projectDao.getAll().observe(this, all -> {
            projects.clear();
            // A null emission leaves the list empty instead of failing.
            if (all != null)
                projects.addAll(all);
            adapter.notifyDataSetChanged();
        });
    }

    public void onProjectSelected(Project project) {
        Intent data = new Intent();
        // The result key comes from the string resource key_project_id, not PROJECT_ID_KEY, so the
        // receiver has to read the id under that resource's value.
        data.putExtra(getString(R.string.key_project_id), project.getUuid());
        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * Rename with the typed name, or delete after a confirmation.
     */
    public boolean onProjectLongClick(Project project) {
        EditText nameEdit = new EditText(this);
        nameEdit.setText(project.getProjectName());
        // One listener serves all three buttons and tells them apart by which; the neutral cancel
        // button reaches the default branch.
        DialogInterface.OnClickListener listener = (dialog, which) -> {
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    // The name is stored as typed, and the grid shows it only once getAll emits
                    // the changed rows.
                    projectDao.rename(project.getUuid(), nameEdit.getText().toString());
                    break;
                case DialogInterface.BUTTON_NEGATIVE:
                    confirmDelete(project);
                    break;
                default:
                    dialog.cancel();
            }
        };
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialogCustom));
        builder.setTitle(project.getProjectName());
        builder.setView(nameEdit);
        builder.setPositiveButton(R.string.project_rename, listener);
        builder.setNegativeButton(R.string.project_delete, listener);
        builder.setNeutralButton(R.string.cancel, listener);
        builder.show();
        return true;
    }

    private void confirmDelete(Project project) {
        // The check runs before the confirmation dialog opens, so the open project never reaches
        // deleteById from here.
        if (project.getUuid() == openProjectId) {
            Toast.makeText(this, R.string.project_open_no_delete, Toast.LENGTH_LONG).show();
            return;
        }
        DialogInterface.OnClickListener listener = (dialog, which) -> {
            if (which == DialogInterface.BUTTON_POSITIVE) {
                projectDao.deleteById(project.getUuid());
                // The project's folder holds its pictures and preview.
                ProjectStore.deleteProject(getApplicationContext(), project.getUuid());
            } else
                dialog.cancel();
        };
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialogCustom));
        builder.setMessage(R.string.project_delete_message);
        builder.setPositiveButton(R.string.dia_delete_yes, listener);
        builder.setNegativeButton(R.string.dia_delete_measure_no, listener);
        builder.show();
    }
}
