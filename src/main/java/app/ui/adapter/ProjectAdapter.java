/*
 * Binds a list of projects to a RecyclerView; each item shows a preview image, the project name
 * and the last-change date. The context must be a ProjectActivity, which receives clicks and long
 * clicks on items. Previews are read from ProjectStore's preview file for the project without
 * Glide caching, and a default drawable is shown when that file is missing.
 */
package app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.veldanor.lite.R;
import com.veldanor.veldanorApp.activity.ProjectActivity;
import com.veldanor.veldanorApp.data.Project;

import app.data.ProjectStore;
import app.viewmodel.ProjectViewModel;

import java.io.File;
import java.util.List;

public class ProjectAdapter extends RecyclerView.Adapter<ProjectAdapter.ProjectViewHolder> {

    /**
     * Held as passed in, not copied.
     */
    private List<Project> projects;
    private int itemWidth;
    private ProjectActivity activity;

    public static class ProjectViewHolder extends RecyclerView.ViewHolder {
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
        // The cast throws ClassCastException when the context is any other type.
        this.activity = (ProjectActivity) context;
        // Creates the activity's view model.
        ProjectViewModel mViewModel = new ViewModelProvider(activity).get(ProjectViewModel.class);
    }

    private void onItemClick(Project project, View view) {
        activity.onProjectSelected(project);
    }

    @Override
    public ProjectViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.project_item, parent, false);
        ProjectViewHolder pvh = new ProjectViewHolder(v);
        return pvh;
    }

    @Override
    public int getItemCount() {
        return projects.size();
    }

    @Override
    public void onBindViewHolder(ProjectViewHolder holder, int position) {
        Project project = projects.get(position);

        // Each item gets the constructor's width and a height from the _150sdp dimension, reset on
        // every bind.
        FrameLayout.LayoutParams lParams = new FrameLayout.LayoutParams(itemWidth,
                (int) holder.itemView.getResources().getDimension(R.dimen._150sdp));
        holder.itemView.setLayoutParams(lParams);
        holder.itemView.setOnClickListener(view -> onItemClick(project, view));
        // The activity's return value tells the view whether the long click was consumed.
        holder.itemView.setOnLongClickListener(view -> activity.onProjectLongClick(project));

        File thumbnail = ProjectStore.getPreviewFile(activity.getApplicationContext(), project.getUuid());
        // Memory and disk caches are skipped so that a preview rewritten under the same file shows
        // its new content instead of a cached copy.
        com.bumptech.glide.request.RequestOptions options = new com.bumptech.glide.request.RequestOptions()
                .skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE);
        RequestManager requestManager = Glide.with(holder.itemView);
        // These defaults apply to this request manager's later loads, including the one below.
        requestManager.applyDefaultRequestOptions(options);
        // A project with no preview file yet shows the default_black drawable.
        requestManager.load(!thumbnail.exists() ? R.drawable.default_black : thumbnail)
                .into(holder.thumbnail);

        holder.nameText.setText(project.getProjectName());
        holder.dateText.setText(project.formatDateLastChange());
     }
}
