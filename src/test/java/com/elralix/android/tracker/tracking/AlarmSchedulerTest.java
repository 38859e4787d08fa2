/*
 * Checks AlarmScheduler against a pinned clock. Before each test the Joda default zone becomes
 * UTC+3 and the current time a Wednesday at 10:30; after it both are restored. Start and finish
 * times are read from preferences as HHmm strings without a leading zero. alarms() reads what
 * Robolectric's AlarmManager holds, keyed by intent action, so each test can compare trigger times
 * with the next occurrence it expects.
 */
package com.elralix.android.tracker.tracking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.elralix.android.tracker.TrackingService;

import org.joda.time.DateTime;
import org.joda.time.DateTimeUtils;
import org.joda.time.DateTimeZone;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowApplication;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AlarmSchedulerTest {
    /**
     * A fixed offset has no daylight-saving shifts, so the expected local times never move.
     */
    private static final DateTimeZone ZONE = DateTimeZone.forOffsetHours(3);
    private final Context context = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
    private DateTimeZone savedZone;

    @Before
    public void fixClock() {
        savedZone = DateTimeZone.getDefault();
        // AlarmScheduler works in the default zone, so it is replaced here and put back in
        // restoreClock, leaving other tests unaffected.
        DateTimeZone.setDefault(ZONE);
        // Wednesday (Joda day 3), 10:30
        DateTimeUtils.setCurrentMillisFixed(new DateTime(2024, 5, 15, 10, 30, ZONE).getMillis());
    }

    @After
    public void restoreClock() {
        DateTimeUtils.setCurrentMillisSystem();
        DateTimeZone.setDefault(savedZone);
    }

    /** Trigger times of the armed alarms by their action. */
    private Map<String, DateTime> alarms() {
        Map<String, DateTime> byAction = new HashMap<>();
        for (ScheduledAlarm a : shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            // There is one entry per action, and a later alarm with the same action replaces an
            // earlier one. The trigger time is put into ZONE because Joda's DateTime equality also
            // compares the zone.
            byAction.put(shadowOf(a.operation).getSavedIntent().getAction(), new DateTime(a.triggerAtTime, ZONE));
        }
        return byAction;
    }

    @Test
    public void timesAreHhmmAndArmedAtTheirNextOccurrence() {
        // "905" is 9:05 and "1745" is 17:45.
        prefs.edit().putString("start_time", "905").putString("finish_time", "1745").commit();
        AlarmScheduler.scheduleAll(context);
        // At 10:30, 9:05 has passed, so the start alarm goes to the next day; 17:45 is still
        // ahead, so the stop alarm stays on the same day.
        assertEquals(new DateTime(2024, 5, 16, 9, 5, ZONE), alarms().get("SCHEDULE_START_ACTION"));
        assertEquals(new DateTime(2024, 5, 15, 17, 45, ZONE), alarms().get("SCHEDULE_STOP_ACTION"));

        prefs.edit().putString("start_time", "1031").commit();
        AlarmScheduler.rescheduleStart(context);
        // 10:31 is one minute ahead, so the start alarm now falls on the current day.
        assertEquals(new DateTime(2024, 5, 15, 10, 31, ZONE), alarms().get("SCHEDULE_START_ACTION"));
        // Still two alarms: rescheduling the start replaced its alarm and left the stop alarm as
        // it was.
        assertEquals(2, alarms().size());

        AlarmScheduler.cancelAllPending(context);
        assertTrue(alarms().isEmpty());
    }

    @Test
    public void bootArmsTheScheduleAndStartsTrackingInsideItsWindow() {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        // The location permission is granted so that starting tracking inside the window is not
        // refused for lack of it.
        app.grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        prefs.edit().putString("start_time", "900").putString("finish_time", "1800").commit();
        // Without schedule_enabled, a boot arms nothing and starts no service.
        context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(alarms().isEmpty());
        assertNull(app.getNextStartedService());

        prefs.edit().putBoolean("schedule_enabled", true).commit();
        context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        // Once enabled, boot arms start at the next 9:00, on the following day, and stop at 18:00
        // the same day. As 10:30 lies between them, tracking starts at once.
        assertEquals(new DateTime(2024, 5, 16, 9, 0, ZONE), alarms().get("SCHEDULE_START_ACTION"));
        assertEquals(new DateTime(2024, 5, 15, 18, 0, ZONE), alarms().get("SCHEDULE_STOP_ACTION"));
        assertEquals(TrackingService.class.getName(), app.getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void shouldScheduleFiltersByTodayUnlessEveryDay() {
        prefs.edit().putBoolean("schedule_day_3", false).commit();
        // Only today's flag, day 3, matters: off gives false, and on gives true even with day 4
        // off. schedule_every_day gives true whatever day 3 says.
        assertFalse(AlarmScheduler.shouldSchedule(context));
        prefs.edit().putBoolean("schedule_day_3", true).putBoolean("schedule_day_4", false).commit();
        assertTrue(AlarmScheduler.shouldSchedule(context));
        prefs.edit().putBoolean("schedule_day_3", false).putBoolean("schedule_every_day", true).commit();
        assertTrue(AlarmScheduler.shouldSchedule(context));
    }
}
