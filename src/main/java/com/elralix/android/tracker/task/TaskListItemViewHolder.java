/*
 * Binds one task row. The base holder fills the shared parts first, then this holder writes the
 * task's distance from the given location into its own text view. The row's title is the entry's
 * label.
 */
package com.elralix.android.tracker.task;

import android.location.Location;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;

import com.cnaitrack.cnai.tracker.R;
import com.elralix.android.tracker.task.entity.TaskEntry;
import com.elralix.android.tracker.view.recycler.OnItemClickListener;

/**
 * Task row: title, period and the distance from the given location.
 */
public class TaskListItemViewHolder extends BaseTaskListItemViewHolder {
	@BindView(R.id.taskDistance) protected TextView taskDistance;

	TaskListItemViewHolder(View itemView, OnItemClickListener listener) {
		super(itemView, listener);
	}

	@Override public void bind(TaskEntry task, Location location) {
		super.bind(task, location);
		taskDistance.setText(task.formatDistance(context, location));
	}

	@Override protected String getTitle(TaskEntry entry) {
		return entry.label;
	}
}
