package com.elralix.android.tracker.task;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;

import com.elralix.android.tracker.task.entity.TaskEntry;

import java.util.Collections;
import java.util.List;

import rx.functions.Action1;

/**
 * Adapter over a list of TaskEntry that also takes a new list as an Rx Action1 callback.
 * Stable ids come from each entry's id.
 */
public abstract class TaskEntryAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH>
        implements Action1 {

    protected final LayoutInflater inflater;
    private List<TaskEntry> entries = Collections.emptyList();

    @Override
    public void call(Object o) {
        // Anything that is not a List throws ClassCastException here.
        setEntries((List<TaskEntry>) o);
    }

    public TaskEntryAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
        setHasStableIds(true);
    }

    public void setEntries(List<TaskEntry> entries) {
        // The list is kept as given, not copied, and every change rebinds all rows.
        this.entries = entries;
        notifyDataSetChanged();
    }

    /**
     * Rebinds every row, so distances are taken again from the current location.
     */
    public void refreshLocation() {
        notifyDataSetChanged();
    }

    public TaskEntry getEntry(int position) {
        return entries.get(position);
    }

    @Override
    public int getItemCount() {
        return entries.size();
    }

    @Override
    public long getItemId(int position) {
        // Each entry needs a non-null, unique id. It is unboxed to long, and stable ids depend on
        // it.
        return getEntry(position).id;
    }
}
