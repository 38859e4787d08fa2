/*
 * Fills a RecyclerView row's title and period text for a task entry and forwards row taps to an
 * OnItemClickListener. Subclasses choose the title through getTitle and may extend bind. The views
 * are looked up once in the constructor via ButterKnife, so bind can run again each time a row is
 * recycled.
 */
package com.elralix.android.tracker.task;

import android.content.Context;
import android.location.Location;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.cnaitrack.cnai.tracker.R;
import com.elralix.android.tracker.task.entity.TaskEntry;
import com.elralix.android.tracker.view.recycler.OnItemClickListener;

public abstract class BaseTaskListItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
	@BindView(R.id.taskName) protected TextView taskName;
	@BindView(R.id.taskPeriod) protected TextView taskPeriod;

	protected final Context context;
	private OnItemClickListener listener;



	/**
	 * The location parameter is not read here; it is passed along so overriding bind methods can
	 * use it.
	 */
	public void bind(TaskEntry task, Location location) {
		taskName.setText(getTitle(task));
		taskPeriod.setText(task.formatPeriod(context));
	}
	
	protected abstract String getTitle(TaskEntry entry);

	/**
	 * Without a listener the row is never registered for clicks.
	 */
	BaseTaskListItemViewHolder(View itemView) {
		this(itemView, null);
	}

	BaseTaskListItemViewHolder(View itemView, OnItemClickListener listener) {
		super(itemView);

		ButterKnife.bind(this, itemView);
		context = itemView.getContext();

		// The click handler is registered only when a listener is given, so onClick never runs
		// with a null listener.
		if (listener != null) {
			this.listener = listener;
			itemView.setOnClickListener(this);
		}

	}

	@Override public void onClick(View v) {
	   // The position is passed on exactly as getAdapterPosition reports it at tap time.
	   listener.onItemClick(v, getAdapterPosition());
	}

}
