package com.elralix.android.tracker.api.call.task

/**
 * A full sync also passes the sync date on to replaceTasks.
 */
data class TaskListData(val fullSync: Boolean)
