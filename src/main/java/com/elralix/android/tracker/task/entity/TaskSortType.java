/*
 * Menu-selectable orderings of task entries. Each constant carries its menu item id,
 * menuIdToSortType maps a selection back to a constant, and getComparator supplies the comparator.
 * Only distance builds a new comparator on each call, because it captures the reference location;
 * the other two share singletons.
 */
package com.elralix.android.tracker.task.entity;

import android.location.Location;

import com.cnaitrack.cnai.tracker.R;

import java.util.Comparator;

public enum TaskSortType {

    alphabetically(R.id.taskSortMenuAlphabetically) {
        @Override
        public Comparator<TaskEntry> getComparator(Location baseLocation) {
            return AlphabeticComparator.INSTANCE;
        }
    },
    endTime(R.id.taskSortEndTime) {
        @Override
        public Comparator<TaskEntry> getComparator(Location baseLocation) {
            return EndTimeComparator.INSTANCE;
        }
    },
    distance(R.id.taskSortDistance) {
        @Override
        public Comparator<TaskEntry> getComparator(Location baseLocation) {
            return new DistanceComparator(baseLocation);
        }
    };

    public final int menuId;

    TaskSortType(int menuId) {
        this.menuId = menuId;
    }

    public static TaskSortType menuIdToSortType(int menuId) {
        for (TaskSortType type : values()) {
            if (type.menuId == menuId) {
                return type;
            }
        }
        // Null for an unknown menu id.
        return null;
    }

    public abstract Comparator<TaskEntry> getComparator(Location baseLocation);

    private static class DistanceComparator implements Comparator<TaskEntry> {

        private final Location location;

        private DistanceComparator(Location location) {
            this.location = location;
        }

        @Override
        public int compare(TaskEntry lhs, TaskEntry rhs) {
            // Without a fix, distance sorting falls back to alphabetical order instead of failing.
            if (location == null) {
                return AlphabeticComparator.INSTANCE.compare(lhs, rhs);
            }

            // Nearest first: entries 300 m and 1200 m away sort in that order. Each comparison
            // recomputes both distances.
            return Float.compare(
                    lhs.distanceTo(location),
                    rhs.distanceTo(location));
        }
    }

    private static class AlphabeticComparator implements Comparator<TaskEntry> {

        private static final AlphabeticComparator INSTANCE = new AlphabeticComparator();

        @Override
        public int compare(TaskEntry lhs, TaskEntry rhs) {
            // Case-insensitive, so "b" sorts after "A". Every label must be non-null.
            return lhs.label.compareToIgnoreCase(rhs.label);
        }
    }

    private static class EndTimeComparator implements Comparator<TaskEntry> {

        private static final EndTimeComparator INSTANCE = new EndTimeComparator();

        @Override
        public int compare(TaskEntry lhs, TaskEntry rhs) {
            // Earliest end first. Every entry's to must be non-null.
            return lhs.to.compareTo(rhs.to);
        }
    }
}
