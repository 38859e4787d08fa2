/*
 * Adds the taskCounter TextView to the bindings the parent TaskListItemViewHolder binding makes
 * for checkpoint rows. The parent constructor binds its fields first. unbind clears this class's
 * field before delegating, so the parent can still check and clear its own target.
 */
package com.elralix.android.tracker.task;

import android.view.View;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.cnaitrack.cnai.tracker.R;

public class CheckpointListAdapter$CheckpointListItemViewHolder_ViewBinding extends TaskListItemViewHolder_ViewBinding {
  private CheckpointListAdapter.CheckpointListItemViewHolder target;

  public CheckpointListAdapter$CheckpointListItemViewHolder_ViewBinding(CheckpointListAdapter.CheckpointListItemViewHolder target,
      View source) {
    super(target, source);

    // This narrowly typed target is kept beside the parent's own target field.
    this.target = target;

    target.textViewCounter = Utils.findRequiredViewAsType(source, R.id.taskCounter, "field 'textViewCounter'", TextView.class);
  }

  @Override
  public void unbind() {
    CheckpointListAdapter.CheckpointListItemViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.textViewCounter = null;

    // Runs last, so a repeated unbind throws here before the parent is touched.
    super.unbind();
  }
}
