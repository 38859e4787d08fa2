/*
 * Checks task list rules under Robolectric: which statuses each filter lets through, how the three
 * sort orders arrange entries, how distance is formatted, and the local-day bounds of each task
 * period. The entry helper builds tasks that differ only in label, status, end hour and latitude.
 * The sorted helper runs a sort type's comparator and reads back the labels. The period test pins
 * Joda's clock and resets it in finally, so later tests see real time again.
 */
package com.elralix.android.tracker.task.entity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.location.Location;

import org.joda.time.DateTime;
import org.joda.time.DateTimeUtils;
import org.joda.time.DateTimeZone;
import org.joda.time.Interval;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TaskRulesTest {

    /**
     * Every entry sits on longitude 37.6, so only lat changes its distance to a base point. It
     * ends on 1 May 2024 at toHour UTC.
     */
    private static TaskEntry entry(String label, TaskStatus status, int toHour, double lat) {
        TaskEntry e = new TaskEntry();
        e.label = label;
        e.status = status;
        e.to = new DateTime(2024, 5, 1, toHour, 0, DateTimeZone.UTC);
        e.location = new TaskLocation();
        e.location.lat = lat;
        e.location.lng = 37.6;
        return e;
    }

    private static List<String> sorted(TaskSortType sort, Location base, TaskEntry... entries) {
        // The varargs array is copied into a mutable list so Collections.sort can reorder it.
        List<TaskEntry> list = new ArrayList<>(Arrays.asList(entries));
        Collections.sort(list, sort.getComparator(base));
        List<String> labels = new ArrayList<>();
        for (TaskEntry e : list)
            labels.add(e.label);
        return labels;
    }

    @Test
    public void filtersSplitStatusesIntoFinishedAndUnfinished() {
        // These four statuses count as finished, and every other status must count as unfinished,
        // so the two filters split the enum with no overlap.
        EnumSet<TaskStatus> finished = EnumSet.of(TaskStatus.done, TaskStatus.failed, TaskStatus.delayed, TaskStatus.faulty);
        for (TaskStatus status : TaskStatus.values()) {
            TaskEntry e = entry("a", status, 1, 0);
            assertTrue(TaskFilterType.all.allows(e));
            assertEquals(status.name(), finished.contains(status), TaskFilterType.finished.allows(e));
            assertEquals(status.name(), !finished.contains(status), TaskFilterType.unfinished.allows(e));
        }
        // A task with no status passes the all filter but neither of the other two.
        TaskEntry noStatus = entry("a", null, 1, 0);
        assertTrue(TaskFilterType.all.allows(noStatus));
        assertFalse(TaskFilterType.finished.allows(noStatus) || TaskFilterType.unfinished.allows(noStatus));
        assertEquals(TaskFilterType.unfinished, TaskFilterType.menuIdToFilterType(TaskFilterType.unfinished.menuId));
        // A sort menu id is not a filter id, so the lookup gives null rather than some default
        // filter.
        assertNull(TaskFilterType.menuIdToFilterType(TaskSortType.distance.menuId));
    }

    @Test
    public void sortsByNameEndTimeAndDistance() {
        // The end hours are 9, 7 and 8, and the latitudes are 55.9, 55.7 and 55.8, so each sort
        // order yields a different sequence.
        TaskEntry a = entry("alpha", null, 9, 55.9), b = entry("Bravo", null, 7, 55.7), c = entry("charlie", null, 8, 55.8);
        // "Bravo" lands between "alpha" and "charlie", which plain String.compareTo would not do,
        // because it puts capitals first.
        assertEquals(Arrays.asList("alpha", "Bravo", "charlie"), sorted(TaskSortType.alphabetically, null, c, b, a));
        // Earliest end first: 7:00 Bravo, 8:00 charlie, 9:00 alpha.
        assertEquals(Arrays.asList("Bravo", "charlie", "alpha"), sorted(TaskSortType.endTime, null, a, c, b));
        Location base = new Location("gps");
        base.setLatitude(56.0);
        base.setLongitude(37.6);
        // From latitude 56.0 the gaps are 0.1, 0.2 and 0.3 degrees, so nearest first gives alpha,
        // charlie, Bravo.
        assertEquals(Arrays.asList("alpha", "charlie", "Bravo"), sorted(TaskSortType.distance, base, b, a, c));
        // With no base, the distance sort returns the alphabetical order for this input.
        assertEquals(Arrays.asList("alpha", "Bravo", "charlie"), sorted(TaskSortType.distance, null, c, a, b));
        assertEquals(TaskSortType.endTime, TaskSortType.menuIdToSortType(TaskSortType.endTime.menuId));
        assertNull(TaskSortType.menuIdToSortType(TaskFilterType.all.menuId));

        // Without a base location the distance is unknown and shown as "? m".
        assertEquals("? m", a.formatDistance(RuntimeEnvironment.getApplication(), null));
        // A 0.1 degree latitude gap is about 11.1 km, shown in kilometres with one decimal.
        assertTrue(a.formatDistance(RuntimeEnvironment.getApplication(), base).matches("11\\.1 km"));
        base.setLatitude(55.905);
        // A 0.005 degree gap is about 555 m, shown in whole metres, so the pattern allows 550 to
        // 559.
        assertTrue(a.formatDistance(RuntimeEnvironment.getApplication(), base).matches("55\\d m"));
    }

    @Test
    public void periodsAreWholeLocalDaysAcrossDaylightSaving() {
        DateTimeZone berlin = DateTimeZone.forID("Europe/Berlin");
        // 31 March 2024 has 23 hours in Berlin
        DateTimeUtils.setCurrentMillisFixed(new DateTime(2024, 3, 31, 12, 0, berlin).getMillis());
        try {
            assertEquals(interval(berlin, 3, 30, 3, 30), TaskPeriod.YESTERDAY.getInterval(berlin));
            assertEquals(interval(berlin, 3, 31, 3, 31), TaskPeriod.TODAY.getInterval(berlin));
            assertEquals(interval(berlin, 4, 1, 4, 1), TaskPeriod.TOMORROW.getInterval(berlin));
            // The week runs from today through six days on, which is seven local days.
            assertEquals(interval(berlin, 3, 31, 4, 6), TaskPeriod.WEEK.getInterval(berlin));
            assertTrue(TaskPeriod.ALL.getInterval(berlin).contains(new DateTime(1990, 1, 1, 0, 0)));
            // At 00:30 on 1 April, subtracting a flat 24 hours from the start of the day would
            // land at 23:00 on 30 March. The expected yesterday is the whole 23-hour day of 31
            // March.
            DateTimeUtils.setCurrentMillisFixed(new DateTime(2024, 4, 1, 0, 30, berlin).getMillis());
            assertEquals(interval(berlin, 3, 31, 3, 31), TaskPeriod.YESTERDAY.getInterval(berlin));
        } finally {
            DateTimeUtils.setCurrentMillisSystem();
        }
    }

    /** From the start of the first day to the last millisecond of the last day, local time. */
    private static Interval interval(DateTimeZone zone, int month, int day, int lastMonth, int lastDay) {
        // Both ends are built in the given zone, so a 23-hour day spans only 23 hours of instants.
        return new Interval(new DateTime(2024, month, day, 0, 0, zone),
                new DateTime(2024, lastMonth, lastDay, 23, 59, 59, 999, zone));
    }
}
