package com.elralix.android.tracker.task.entity;

import app.sync.EntityType;
import app.Period;
import app.Timestamp;

import com.cnaitrack.cnai.tracker.R;

/**
 * Every period is inclusive at both ends and is computed from the current time in the given zone.
 */
public enum  TaskPeriod {

    ALL() {
        @Override
        public Period getInterval(EntityType entityType) {
            // Ignores entityType and spans from 1 ms to Long.MAX_VALUE - 1 in UTC, which is
            // effectively unbounded.
            return new Period(1, Long.MAX_VALUE - 1, EntityType.UTC);
        }

        public int getStringRes() {
            return R.string.taskPeriodAll;
        }
    },

    YESTERDAY() {
        @Override
        public Period getInterval(EntityType entityType) {
            Timestamp beginning = new Timestamp(entityType).startOfDay();
            // end is 1 ms before today's start, e.g. 23:59:59.999 yesterday. Stepping back that 1
            // ms lands inside yesterday, whose startOfDay becomes the beginning, so a day length
            // is never assumed.
            Timestamp end = beginning.minusMillis(1);

            beginning = beginning.minusMillis(1).startOfDay();
            return new Period(beginning, end);
        }

        public int getStringRes() {
            return R.string.taskPeriodYesterday;
        }
    },

    TODAY() {
        @Override
        public Period getInterval(EntityType entityType) {
            Timestamp beginning = new Timestamp(entityType).startOfDay();
            // The end is the last millisecond of today, not the next midnight.
            Timestamp end = beginning.plusDays(1).minusMillis(1);
            return new Period(beginning, end);
        }

        public int getStringRes() {
            return R.string.taskPeriodToday;
        }
    },

    TOMORROW() {
        @Override
        public Period getInterval(EntityType entityType) {
            Timestamp beginning = new Timestamp(entityType).startOfDay().plusDays(1);
            Timestamp end = beginning.plusDays(1).minusMillis(1);
            return new Period(beginning, end);
        }

        public int getStringRes() {
            return R.string.taskPeriodTomorrow;
        }
    },

    WEEK() {
        @Override
        public Period getInterval(EntityType entityType) {
            Timestamp beginning = new Timestamp(entityType).startOfDay();
            // Seven days starting from today's midnight, not a calendar week.
            Timestamp end = beginning.plusWeeks(1).minusMillis(1);
            return new Period(beginning, end);
        }

        public int getStringRes() {
            return R.string.taskPeriodWeek;
        }
    };

    public abstract Period getInterval(EntityType entityType);

    public abstract int getStringRes();

}
