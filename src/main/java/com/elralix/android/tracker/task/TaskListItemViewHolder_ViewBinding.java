/*
 * Wires the distance view onto the holder after the base binding has wired the shared views, and
 * clears it again on unbind.
 */
package com.elralix.android.tracker.task;

import android.view.View;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.cnaitrack.cnai.tracker.R;

public class TaskListItemViewHolder_ViewBinding extends BaseTaskListItemViewHolder_ViewBinding {
  private TaskListItemViewHolder target;

  public TaskListItemViewHolder_ViewBinding(TaskListItemViewHolder target, View source) {
    super(target, source);

    this.target = target;

    // Butter Knife's required lookup throws when the row layout has no taskDistance view, so every
    // layout used with this holder needs that id.
    target.taskDistance = Utils.findRequiredViewAsType(source, R.id.taskDistance, "field 'taskDistance'", TextView.class);
  }

  @Override
  public void unbind() {
    TaskListItemViewHolder target = this.target;
    // unbind runs once per binding: the first call nulls target, so a second call ends here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.taskDistance = null;

    super.unbind();
  }
}
