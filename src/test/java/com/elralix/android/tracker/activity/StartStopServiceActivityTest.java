package com.elralix.android.tracker.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.elralix.android.tracker.AppHarness;
import com.elralix.android.tracker.TrackingService;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import app.sync.Preferences;

@RunWith(RobolectricTestRunner.class)
public class StartStopServiceActivityTest {
    @Rule public AppHarness harness = new AppHarness();

    private void run(String action) {
        Intent i = new Intent(harness.app, StartStopServiceActivity.class).setAction(action);
        assertTrue(Robolectric.buildActivity(StartStopServiceActivity.class, i).setup().get().isFinishing());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String startedService() {
        Intent i = shadowOf(harness.app).getNextStartedService();
        return i == null ? null : i.getComponent().getClassName();
    }

    private String alarmAction() {
        ScheduledAlarm a = shadowOf((AlarmManager) harness.app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        return shadowOf(a.operation).getSavedIntent().getAction();
    }

    @Test
    public void scheduleActionsAndWidgetStartAndStopTracking() {
        PreferenceManager.getDefaultSharedPreferences(harness.app).edit().putBoolean("schedule_every_day", true).commit();
        run(StartStopServiceActivity.Companion.getScheduleStartAction());
        assertEquals(TrackingService.class.getName(), startedService());
        assertEquals("SCHEDULE_START_ACTION", alarmAction());

        ServiceController<TrackingService> service = harness.startService();
        run(StartStopServiceActivity.Companion.getScheduleStopAction());
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        assertFalse(new Preferences(harness.app).isTrackingEnabled());
        assertEquals("SCHEDULE_STOP_ACTION", alarmAction());
        service.destroy();

        String widget = StartStopServiceActivity.Companion.getWidgetClickAction();
        PreferenceManager.getDefaultSharedPreferences(harness.app).edit().putBoolean("widget_control", false).commit();
        run(widget);
        assertNull(startedService());
        PreferenceManager.getDefaultSharedPreferences(harness.app).edit().putBoolean("widget_control", true).commit();
        run(widget);
        assertEquals(TrackingService.class.getName(), startedService());
        service = harness.startService();
        run(widget);
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }
}
