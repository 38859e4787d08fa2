/*
 * Menu-selectable filters over task entries. Each constant carries the id of the menu item that
 * picks it, menuIdToFilterType maps a selected item back to its constant, and allows decides for
 * each entry using the shared set of finished statuses.
 */
package com.elralix.android.tracker.task.entity;

import com.cnaitrack.cnai.tracker.R;

import java.util.Collections;
import java.util.EnumSet;
import java.util.Set;

public enum TaskFilterType {

    all(R.id.taskFilterMenuAll) {
        @Override
        public boolean allows(TaskEntry entry) {
            return true;
        }
    },
    finished(R.id.taskFilterMenuFinished) {
        @Override
        public boolean allows(TaskEntry entry) {
            // An entry with no status counts as neither finished nor unfinished, so only "all"
            // shows it.
            if (entry.status == null) {
                return false;
            }
            return FINISHED_STATUSES.contains(entry.status);
        }
    },
    unfinished(R.id.taskFilterMenuUnfinished) {
        @Override
        public boolean allows(TaskEntry entry) {
            if (entry.status == null) {
                return false;
            }
            return !FINISHED_STATUSES.contains(entry.status);
        }
    };

    public static final Set<TaskStatus> FINISHED_STATUSES = Collections.unmodifiableSet(EnumSet.of(
            TaskStatus.done,
            TaskStatus.failed,
            TaskStatus.delayed,
            TaskStatus.faulty
    ));

    public final int menuId;

    TaskFilterType(int menuId) {
        this.menuId = menuId;
    }

    public static TaskFilterType menuIdToFilterType(int menuId) {
        for (TaskFilterType type : values()) {
            if (type.menuId == menuId) {
                return type;
            }
        }
        // Null when no constant matches the menu id.
        return null;
    }


    public abstract boolean allows(TaskEntry entry);
}
