/*
 * Supplies RecyclerView rows for a route and its checkpoints. Entries of type route become a
 * header row showing status and an optional description; every other entry becomes a numbered,
 * clickable checkpoint row. getItemViewType picks the row kind, createItemViewHolder inflates the
 * matching layout, and bindItemViewHolder fills it from getEntry together with the activity's
 * current location. Only checkpoint rows receive the listener, so taps on the header are not
 * reported.
 */
package com.elralix.android.tracker.task;

import android.annotation.SuppressLint;
import android.location.Location;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.cnaitrack.cnai.tracker.R;
import com.elralix.android.tracker.task.entity.TaskEntry;
import com.elralix.android.tracker.task.entity.TaskType;
import com.elralix.android.tracker.view.recycler.OnItemClickListener;

public class CheckpointListAdapter extends TaskEntryAdapter {
	private final TaskActivity activity;
	private OnItemClickListener listener;

	@Override public void onBindViewHolder(RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") int position) {
		// The cast holds because createItemViewHolder only returns BaseTaskListItemViewHolder
		// subclasses.
		bindItemViewHolder((BaseTaskListItemViewHolder) holder, position);
	}

	@Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return createItemViewHolder(parent, viewType);
	}

	public CheckpointListAdapter(TaskActivity activity, OnItemClickListener listener) {
		super(activity);
		this.activity = activity;
		this.listener = listener;
	}

	public BaseTaskListItemViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
		// viewType comes from getItemViewType. A value of 0 inflates the route header without a
		// click listener; any other value inflates the task row wired to the listener.
		if (viewType == 0) {
			final View view = inflater.inflate(R.layout.route_details_item, parent, false);
			return new RouteDetailsViewHolder(view);
		}
		final View view = inflater.inflate(R.layout.task_item, parent, false);
		return new CheckpointListItemViewHolder(view, listener);
	}
	
	public void bindItemViewHolder(BaseTaskListItemViewHolder holder, @SuppressLint("RecyclerView") int position) {
		// The position must be stored before bind, because the checkpoint holder's bind writes it
		// into the counter. It is the position at bind time and stays unchanged until the row is
		// bound again.
		if (getItemViewType(position) != 0) {
			((CheckpointListItemViewHolder) holder).position = position;
		}
		holder.bind(getEntry(position), activity.location);
	}

	// view type 0 is the route header, 1 is a checkpoint
	@Override public int getItemViewType(int position) {
		// For example, entries [route, checkpoint, checkpoint] yield view types 0, 1, 1.
		return getEntry(position).type == TaskType.route ? 0 : 1;
	}
	
	protected static class RouteDetailsViewHolder extends BaseTaskListItemViewHolder {
		@BindView(R.id.taskDescription) protected TextView routeDescription;
		@BindView(R.id.taskDescriptionLayout) protected RelativeLayout descriptionLayout;
		@BindView(R.id.taskStatus) protected TextView taskStatus;
		@BindView(R.id.taskStatusIcon) protected ImageView taskStatusIcon;


		RouteDetailsViewHolder(View itemView) {
			super(itemView);
			ButterKnife.bind(this, itemView);
		}
		
		@Override public void bind(TaskEntry task, Location location) {
			super.bind(task, location);
			
			taskStatus.setText(task.status.getStringRes());
			taskStatus.setTextColor(ContextCompat.getColor(context, task.status.getColorId()));
			taskStatusIcon.setImageResource(task.status.getIconId());
			// A null or empty description hides the whole description layout instead of showing
			// blank text.
			if (!TextUtils.isEmpty(task.description)) {
				descriptionLayout.setVisibility(View.VISIBLE);
				routeDescription.setText(task.description);
			} else {
				descriptionLayout.setVisibility(View.GONE);
			}
		}
		
		@Override protected String getTitle(TaskEntry entry) {
			return entry.label;
		}
	}
	
	public static class CheckpointListItemViewHolder extends TaskListItemViewHolder {
		@BindView(R.id.taskCounter) protected TextView textViewCounter;
		protected int position;

		CheckpointListItemViewHolder(View itemView, OnItemClickListener listener) {
			super(itemView, listener);
		}

		@Override protected String getTitle(TaskEntry entry) {
			return entry.label;
		}
		
		@Override public void bind(TaskEntry task, Location location) {
			super.bind(task, location);
			textViewCounter.setVisibility(View.VISIBLE);
			// The counter is the adapter position, so with the route header at position 0 the
			// first checkpoint reads 1.
			textViewCounter.setText(String.valueOf(position));
		}
	}
}
