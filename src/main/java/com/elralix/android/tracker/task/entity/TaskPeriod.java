/*
 * Named date ranges for filtering tasks. Each turns the current time in the given zone into a Joda
 * interval, and getStringRes gives the label resource for the range.
 */
package com.elralix.android.tracker.task.entity;

import com.cnaitrack.cnai.tracker.R;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.Interval;

public enum  TaskPeriod {

    ALL() {
        @Override
        public Interval getInterval(DateTimeZone zone) {
            // Ignores zone and spans from 1 ms to Long.MAX_VALUE - 1 in UTC, which is
            // effectively unbounded.
            return new Interval(1, Long.MAX_VALUE - 1, DateTimeZone.UTC);
        }

        public int getStringRes() {
            return R.string.taskPeriodAll;
        }
    },

    YESTERDAY() {
        @Override
        public Interval getInterval(DateTimeZone zone) {
            DateTime beginning = new DateTime(zone).withTimeAtStartOfDay();
            // end is 1 ms before today's start, e.g. 23:59:59.999 yesterday. Stepping back that 1
            // ms lands inside yesterday, whose start of day becomes the beginning, so a day length
            // is never assumed.
            DateTime end = beginning.minusMillis(1);

            beginning = beginning.minusMillis(1).withTimeAtStartOfDay();
            return new Interval(beginning, end);
        }

        public int getStringRes() {
            return R.string.taskPeriodYesterday;
        }
    },

    TODAY() {
        @Override
        public Interval getInterval(DateTimeZone zone) {
            // Starts at today's start of day in the zone and ends 1 ms before tomorrow's start, so
            // on a daylight-saving change day the span is 23 or 25 hours rather than a fixed 24.
            DateTime beginning = new DateTime(zone).withTimeAtStartOfDay();
            DateTime end = beginning.plusDays(1).minusMillis(1);
            return new Interval(beginning, end);
        }

        public int getStringRes() {
            return R.string.taskPeriodToday;
        }
    },

    TOMORROW() {
        @Override
        public Interval getInterval(DateTimeZone zone) {
            // Same shape as TODAY, moved forward by one calendar day.
            DateTime beginning = new DateTime(zone).withTimeAtStartOfDay().plusDays(1);
            DateTime end = beginning.plusDays(1).minusMillis(1);
            return new Interval(beginning, end);
        }

        public int getStringRes() {
            return R.string.taskPeriodTomorrow;
        }
    },

    WEEK() {
        @Override
        public Interval getInterval(DateTimeZone zone) {
            // Seven calendar days starting today rather than the calendar week: opened on a
            // Thursday, it runs through the end of the next Wednesday.
            DateTime beginning = new DateTime(zone).withTimeAtStartOfDay();
            DateTime end = beginning.plusWeeks(1).minusMillis(1);
            return new Interval(beginning, end);
        }

        public int getStringRes() {
            return R.string.taskPeriodWeek;
        }
    };

    /**
     * Each call reads the clock, so the result moves as days pass; a caller that needs a stable
     * range has to keep the interval it got.
     */
    public abstract Interval getInterval(DateTimeZone zone);

    public abstract int getStringRes();

}
