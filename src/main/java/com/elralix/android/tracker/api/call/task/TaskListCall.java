/*
 * Request for the task list over a time window: it passes the "task/list" path to ApiCall, exposes
 * from and to as the bounds, and reports TaskListData as its request data class.
 */
package com.elralix.android.tracker.api.call.task;

import com.elralix.android.tracker.api.call.ApiCall;

import org.joda.time.DateTime;

public class TaskListCall extends ApiCall {
    public final DateTime from;
    public final DateTime to;

    public TaskListCall(DateTime from, DateTime to) {
        super("task/list");
        this.from = from;
        this.to = to;
    }

    @Override
    public Class<?> getRequestDataClass() {
        return TaskListData.class;
    }
}
