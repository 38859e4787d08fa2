/*
 * Connects BaseTaskListItemViewHolder's taskName and taskPeriod fields to views in a row layout,
 * and clears them again on unbind. The constructor fails if either id is missing or refers to a
 * view of another type. unbind works once; a second call throws because target is already null.
 */
package com.elralix.android.tracker.task;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cnaitrack.cnai.tracker.R;

public class BaseTaskListItemViewHolder_ViewBinding implements Unbinder {
  private BaseTaskListItemViewHolder target;

  public BaseTaskListItemViewHolder_ViewBinding(BaseTaskListItemViewHolder target,
      View source) {
    this.target = target;

    target.taskName = Utils.findRequiredViewAsType(source, R.id.taskName, "field 'taskName'", TextView.class);
    target.taskPeriod = Utils.findRequiredViewAsType(source, R.id.taskPeriod, "field 'taskPeriod'", TextView.class);
  }

  @Override
  public void unbind() {
    BaseTaskListItemViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.taskName = null;
    target.taskPeriod = null;
  }
}
