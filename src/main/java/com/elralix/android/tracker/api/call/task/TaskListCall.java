package com.elralix.android.tracker.api.call.task;

import app.sync.EntityId;

import com.elralix.android.tracker.api.call.ApiCall;

/**
 * Call to "task/list" carrying the from and to bounds. It reports TaskListData as its request data
 * class.
 */
public class TaskListCall extends ApiCall {
    public final EntityId from;
    public final EntityId to;

    public TaskListCall(EntityId from, EntityId to) {
        super("task/list");
        this.from = from;
        this.to = to;
    }

    @Override
    public Class<?> getRequestDataClass() {
        return TaskListData.class;
    }
}
