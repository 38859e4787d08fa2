/*
 * Binds the task list. Each row is inflated from the task item layout into a view holder wired to
 * the click listener, and binding hands the holder its entry together with the fragment's current
 * location, so rows can show distances.
 */
package com.elralix.android.tracker.task;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.cnaitrack.cnai.tracker.R;
import com.elralix.android.tracker.view.recycler.OnItemClickListener;

class TaskListAdapter extends TaskEntryAdapter<TaskListItemViewHolder> {

    private final TaskListFragment fragment;

    private OnItemClickListener clickListener;

    @Override
    public void onBindViewHolder(TaskListItemViewHolder viewHolder, int position) {
        bindItem(viewHolder, position);
    }

    @Override
    public TaskListItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    TaskListAdapter(
            Context context,
            TaskListFragment fragment,
            OnItemClickListener clickListener) {

        super(context);
        this.fragment = fragment;
        this.clickListener = clickListener;
    }

    public TaskListItemViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.task_item, parent, false);
        return new TaskListItemViewHolder(view, clickListener);
    }

    public void bindItem(TaskListItemViewHolder viewHolder, int position) {
        // The location is read from the fragment at bind time, so the full rebind done by
        // refreshLocation picks up a newer fix.
        viewHolder.bind(getEntry(position), fragment.currentLocation);
    }
}
