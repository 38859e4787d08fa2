/*
 * Screen that lists a route's checkpoints. It loads the route task with its children, hands them
 * to a CheckpointListAdapter, and opens TaskDetailsActivity for a tapped checkpoint. The activity
 * acts both as the Rx subscriber, through call, and as the adapter's click listener. Location
 * updates from the base TaskActivity are forwarded to the adapter.
 */
package com.elralix.android.tracker.task;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.cnaitrack.cnai.tracker.R;
import com.elralix.android.tracker.task.entity.TaskEntry;
import com.elralix.android.tracker.task.entity.TaskType;
import com.elralix.android.tracker.view.recycler.OnItemClickListener;
import com.elralix.android.tracker.view.recycler.RecyclerViewEmptySupport;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import java.util.List;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class RouteDetailsActivity extends TaskActivity implements Action1, OnItemClickListener {
	@BindView(R.id.checkpointList) protected RecyclerViewEmptySupport checkpointList;

	private CheckpointListAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_route_details);
		ButterKnife.bind(this);
		// this is passed twice: once as the TaskActivity whose location the adapter reads, and
		// once as the row click listener.
		adapter = new CheckpointListAdapter(this, this);
		setupRecyclerView();
	}

	private void setupRecyclerView() {
		// The vertical linear layout is built from the list's own context.
		checkpointList.setLayoutManager(new LinearLayoutManager(checkpointList.getContext()));
		checkpointList.setAdapter(adapter);

		// list divider
		final HorizontalDividerItemDecoration.Builder builder = new HorizontalDividerItemDecoration.Builder(checkpointList.getContext())
				.colorResId(android.R.color.darker_gray)
				.sizeResId(R.dimen.task_list_divider)
				.positionInsideItem(true);

		// The last row gets a divider only when the layout is not tablet landscape.
		if (!getResources().getBoolean(R.bool.isTabletLandscape))
			builder.showLastDivider();

		checkpointList.addItemDecoration(builder.build());
	}
	
	public void openCheckpointDetails(int position) {
		TaskEntry entry = adapter.getEntry(position);
		// Route entries such as the header are ignored, so only checkpoints open details. The id
		// goes out as an int extra under "taskId".
		if (entry.type == TaskType.checkpoint) {
			final Intent intent = new Intent(this, TaskDetailsActivity.class);
			intent.putExtra("taskId", entry.id.intValue());
			startActivity(intent);
		}
	}

	@Override protected Subscription createSubscription() {
		// The query runs on the IO scheduler and results are delivered on the main thread, so call
		// and showTasks touch the adapter on the UI thread.
		return taskDao.getTaskWithChildren(taskId)
			.subscribeOn(Schedulers.io())
			.observeOn(AndroidSchedulers.mainThread())
			.subscribe(this);
	}

	/**
	 * This receives the subscription result. The cast assumes getTaskWithChildren emits a List of
	 * TaskEntry.
	 */
	@Override public void call(Object arg) {
		showTasks((List<TaskEntry>) arg);
	}

	public void showTasks(List<TaskEntry> tasks) {
		// A null or empty list counts as task not found; in that case the adapter keeps whatever
		// entries it already had.
		if (tasks == null || tasks.isEmpty()) {
			showTaskNotFound();
		} else {
			adapter.setEntries(tasks);
		}
	}

	@Override protected void onLocationUpdated() {
		// Rows depend on the current location, so each location change is passed to the adapter.
		adapter.refreshLocation();
	}

	@Override public void onItemClick(View view, int position) {
		openCheckpointDetails(position);
	}
}
