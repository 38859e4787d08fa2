package com.elralix.android.tracker.task.entity;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonUnwrapped;
import com.elralix.android.tracker.task.entity.form.Form;

/**
 * Storage form of TaskEntry (mixin of the DB mapper): the form lives in the formJson column and
 * the location is spread over the lat, lng, radius and address columns.
 */
public abstract class TaskEntryDbMixin {

    @JsonIgnore
    public Form form;

    @JsonUnwrapped
    public TaskLocation location;
}
