package app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.lifecycle.u;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.b;
import com.bumptech.glide.k;
import com.bumptech.glide.load.n.j;
import com.veldanor.lite.R;
import com.veldanor.veldanorApp.activity.ProjectActivity;
import com.veldanor.veldanorApp.data.Project;

import app.data.ProjectStore;
import app.viewmodel.WallpaperViewModel;

import java.io.File;
import java.util.List;

/**
 * The list is kept by reference, so outside changes appear here once the adapter is notified.
 */
public class ProjectAdapter extends RecyclerView.f_2<ProjectAdapter.ProjectViewHolder> {

    private List<Project> projects;
    private int itemWidth;
    private ProjectActivity activity;

    public static class ProjectViewHolder extends RecyclerView.c0 {
        public ImageView thumbnail;
        public TextView nameText;
        public TextView dateText;

        public ProjectViewHolder(View v) {
            super(v);
            thumbnail = v.findViewById(R.id.iv_project_view);
            nameText = v.findViewById(R.id.tv_project_name);
            dateText = v.findViewById(R.id.tv_project_date);
        }
    }

    public ProjectAdapter(Context context, List<Project> projects, int itemWidth) {
        this.projects = projects;
        this.itemWidth = itemWidth;
        // The context must be a ProjectActivity, or this cast throws ClassCastException.
        this.activity = (ProjectActivity) context;
        // Creates the activity's view model.
        WallpaperViewModel mViewModel = new u(activity).a(WallpaperViewModel.class);
    }

    private void onItemClick(Project project, View view) {
        activity.onProjectSelected(project);
    }

    @Override
    public ProjectViewHolder j(ViewGroup parent, int viewType) {
        // The view is inflated against the parent for its layout params but is not attached to it.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.project_item, parent, false);
        ProjectViewHolder pvh = new ProjectViewHolder(v);
        return pvh;
    }

    @Override
    public int c() {
        return projects.size();
    }

    @Override
    public void h(ProjectViewHolder holder, int position) {
        Project project = projects.get(position);

        // The width comes from the constructor and the height from a dimension resource, and both
        // are reapplied on every bind.
        FrameLayout.LayoutParams lParams = new FrameLayout.LayoutParams(itemWidth,
                (int) holder.a.getResources().getDimension(R.dimen._150sdp));
        holder.a.setLayoutParams(lParams);
        // The listener is reset on every bind so a recycled row opens its current project.
        holder.a.setOnClickListener(view -> onItemClick(project, view));

        File thumbnail = ProjectStore.getPreviewFile(activity.getApplicationContext(), project.getUuid());
        com.bumptech.glide.r.f_2 options = new com.bumptech.glide.r.f_2()
                .e0(true).h(j.a_4);
        k requestManager = b.u(holder.a);
        requestManager.k(options);
        // Falls back to the default_black drawable when no preview file exists.
        requestManager.w(!thumbnail.exists() ? R.drawable.default_black : thumbnail)
                .v0(holder.thumbnail);

        holder.nameText.setText(project.getProjectName());
        holder.dateText.setText(project.formatDateLastChange());
     }
}
