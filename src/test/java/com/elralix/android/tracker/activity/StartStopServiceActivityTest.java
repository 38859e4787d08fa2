/*
 * Checks StartStopServiceActivity's schedule and widget actions. run launches the activity with an
 * action, expects it to finish at once, and idles the looper. startedService and alarmAction pop
 * the next recorded service start and the next scheduled alarm from Robolectric's shadows, so each
 * read consumes what it returns. Recorded starts do not run services, so the test creates
 * TrackingService itself through the harness or a ServiceController whenever it needs one running.
 */
package com.elralix.android.tracker.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;

import com.cnaitrack.cnai.tracker.R;

import com.elralix.android.tracker.AppHarness;
import com.elralix.android.tracker.TrackingService;
import com.elralix.android.tracker.view.TrackingWidget;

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
        // Returns null when no service start is pending; the widget test relies on this to show
        // that nothing was started.
        return i == null ? null : i.getComponent().getClassName();
    }

    private String alarmAction() {
        ScheduledAlarm a = shadowOf((AlarmManager) harness.app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        // An alarm must be pending, because a is used without a null check.
        return shadowOf(a.operation).getSavedIntent().getAction();
    }

    @Test
    public void scheduleActionsAndWidgetStartAndStopTracking() {
        // schedule_every_day is committed first, and each schedule action is then expected to book
        // a new alarm that carries its own action name.
        PreferenceManager.getDefaultSharedPreferences(harness.app).edit().putBoolean("schedule_every_day", true).commit();
        run(StartStopServiceActivity.Companion.getScheduleStartAction());
        assertEquals(TrackingService.class.getName(), startedService());
        assertEquals("SCHEDULE_START_ACTION", alarmAction());

        ServiceController<TrackingService> service = harness.startService();
        // With the service running, the stop action must make it stop itself and turn tracking
        // off.
        run(StartStopServiceActivity.Companion.getScheduleStopAction());
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        assertFalse(new Preferences(harness.app).isTrackingEnabled());
        assertEquals("SCHEDULE_STOP_ACTION", alarmAction());
        // The service is destroyed so the widget part starts with none running.
        service.destroy();

        // The home-screen widget's button toggles tracking while widget_control is on
        AppWidgetManager widgets = AppWidgetManager.getInstance(harness.app);
        View widget = shadowOf(widgets).getViewFor(shadowOf(widgets).createWidget(TrackingWidget.class, R.layout.widget_tracking));
        // With widget_control false, the click still opens the screen but no service start is
        // recorded.
        PreferenceManager.getDefaultSharedPreferences(harness.app).edit().putBoolean("widget_control", false).commit();
        click(widget);
        assertNull(startedService());
        PreferenceManager.getDefaultSharedPreferences(harness.app).edit().putBoolean("widget_control", true).commit();
        click(widget);
        // The recorded start is turned into a running service, so the init count reaches 2: the
        // first harness.startService login plus this one.
        service = Robolectric.buildService(TrackingService.class, shadowOf(harness.app).getNextStartedService()).create().startCommand(0, 0);
        harness.waitFor("init", () -> harness.server.getInits().size() == 2);
        // A third click, made while tracking runs, must stop the service.
        click(widget);
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }

    /** Clicks the widget's button and runs the screen its intent opens. */
    private void click(View widget) {
        widget.findViewById(R.id.widgetButton).performClick();
        Intent opened = shadowOf(harness.app).getNextStartedActivity();
        // Every widget click must reach the screen with the widget-click action.
        assertEquals(StartStopServiceActivity.Companion.getWidgetClickAction(), opened.getAction());
        assertTrue(Robolectric.buildActivity(StartStopServiceActivity.class, opened).setup().get().isFinishing());
        shadowOf(Looper.getMainLooper()).idle();
    }
}
