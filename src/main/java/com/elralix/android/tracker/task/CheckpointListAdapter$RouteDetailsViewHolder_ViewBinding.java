/*
 * Binds the route header row's description text, its layout, and the status text and icon, on top
 * of the title and period bound by BaseTaskListItemViewHolder's binding. This class keeps its own
 * narrowly typed target beside the parent's. unbind clears its four fields first, then
 * super.unbind clears the two shared ones.
 */
package com.elralix.android.tracker.task;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.cnaitrack.cnai.tracker.R;

public class CheckpointListAdapter$RouteDetailsViewHolder_ViewBinding extends BaseTaskListItemViewHolder_ViewBinding {
  private CheckpointListAdapter.RouteDetailsViewHolder target;

  public CheckpointListAdapter$RouteDetailsViewHolder_ViewBinding(CheckpointListAdapter.RouteDetailsViewHolder target,
      View source) {
    super(target, source);

    this.target = target;

    // The layout's taskDescription id fills the field named routeDescription; the field name and
    // the view id differ.
    target.routeDescription = Utils.findRequiredViewAsType(source, R.id.taskDescription, "field 'routeDescription'", TextView.class);
    target.descriptionLayout = Utils.findRequiredViewAsType(source, R.id.taskDescriptionLayout, "field 'descriptionLayout'", RelativeLayout.class);
    target.taskStatus = Utils.findRequiredViewAsType(source, R.id.taskStatus, "field 'taskStatus'", TextView.class);
    target.taskStatusIcon = Utils.findRequiredViewAsType(source, R.id.taskStatusIcon, "field 'taskStatusIcon'", ImageView.class);
  }

  @Override
  public void unbind() {
    CheckpointListAdapter.RouteDetailsViewHolder target = this.target;
    // A second unbind throws here, before any field or the parent binding is touched.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.routeDescription = null;
    target.descriptionLayout = null;
    target.taskStatus = null;
    target.taskStatusIcon = null;

    super.unbind();
  }
}
