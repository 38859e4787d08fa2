package com.elralix.android.tracker.task.entity;

import com.elralix.android.tracker.entity.Codeable;

/**
 * Kind of task entry. The codes are the values of the type column that TaskDao queries; the
 * constants follow the codes, so ordinal and code agree.
 */
public enum TaskType implements Codeable {

    task(0),
    route(1),
    checkpoint(2);

    private final int code;

    TaskType(int code) {
        this.code = code;
    }

    @Override
    public int getCode() {
        return code;
    }
}
