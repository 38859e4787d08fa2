package com.elralix.android.tracker.task.entity;

/**
 * Kind of change announced by the server's task change packet.
 */
public enum TaskChangeType {
    assigned,
    form_attached,
    form_removed,
    form_updated,
    removed,
    status_changed,
    updated,
    progress_changed
}
