/*
 * Opens task screens from the task list and checks what they show. For a single task this means
 * its text fields, its area circle and marker on the map, and the navigation intent; for a route
 * it means the checkpoint list and opening one checkpoint. Setup reuses TaskListTest helpers:
 * openTasksTab syncs tasks from the harness server, locate feeds a GPS fix, and texts reads row
 * labels. tap clicks a row by label and builds the recorded started activity itself, because
 * Robolectric records activity starts without launching them.
 */
package com.elralix.android.tracker.task;

import static com.elralix.android.tracker.task.TaskListTest.task;
import static com.elralix.android.tracker.task.TaskListTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.cnaitrack.cnai.tracker.R;
import com.elralix.android.tracker.AppHarness;
import com.elralix.android.tracker.Main;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.Circle;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h900dp")
public class TaskDetailsTest {
    @Rule public AppHarness harness = new AppHarness();

    /** Taps the row showing label in the list and opens the screen it starts. */
    private <T extends Activity> T tap(Activity from, RecyclerView list, String label, Class<T> screen) {
        // indexOf gives -1 for a label that is not shown. getChildAt(-1) then returns null, so
        // performClick fails.
        list.getChildAt(texts(list, R.id.taskName).indexOf(label)).performClick();
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // setup takes the screen through creation, start, resume and becoming visible with the
        // recorded intent, so it reads the same extras as the list passed.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void tapShowsDetailsAreaAndNavigation() {
        // One row, with one form attached to task 1; its label and not-submitted state are checked
        // on the details screen.
        Main main = TaskListTest.openTasksTab(harness, 1,
                "[{\"id\":7,\"label\":\"Report\",\"task_id\":1,\"fields\":[]}]",
                task(1, "task", null, 0, "bravo", "assigned", 10, 15, 55.70, ""));
        TaskListTest.locate(harness, main);
        TaskDetailsActivity details = tap(main, main.findViewById(R.id.taskList), "bravo", TaskDetailsActivity.class);
        harness.waitFor("details", () -> text(details, R.id.taskName).equals("bravo"));
        assertEquals("Assigned", text(details, R.id.taskStatus));
        // The from and to hours given to task(), 10 and 15, count from today's start. They are
        // printed here with the short date-time style the screen is expected to use.
        DateTime day = DateTime.now().withTimeAtStartOfDay();
        assertEquals(DateTimeFormat.shortDateTime().print(day.plusHours(10)) + " - " + DateTimeFormat.shortDateTime().print(day.plusHours(15)),
                text(details, R.id.taskPeriod));
        assertEquals("Street 1", text(details, R.id.taskAddress));
        // The fix from locate lies 0.01 degrees of latitude south of bravo, about 1.1 km.
        assertEquals("1.1 km", text(details, R.id.textViewDistance));
        assertEquals("Report", text(details, R.id.formLabel));
        assertEquals("Not submitted", text(details, R.id.formStatus));

        GoogleMap[] map = new GoogleMap[1];
        ((MapView) details.findViewById(R.id.map)).getMapAsync(m -> map[0] = m);
        harness.waitFor("area", () -> map[0] != null && map[0].getCircles().size() == 1);
        Circle area = map[0].getCircles().get(0);
        assertEquals(55.70, area.getCenter().latitude, 1e-9);
        // The radius is the 150 from the task's location JSON.
        assertEquals(150, area.getRadius(), 0);
        // The task's marker is expected to be the last one added to the map.
        assertEquals("bravo", map[0].getMarkers().get(map[0].getMarkers().size() - 1).getTitle());
        assertEquals(55.70, map[0].getCameraPosition().target.latitude, 0.01);

        details.findViewById(R.id.directionIcon).performClick();
        // With no activity handling the navigation scheme, the tap starts nothing and shows a
        // toast instead.
        assertNull(shadowOf(details).getNextStartedActivity());
        assertEquals("No navigation app found", ShadowToast.getTextOfLatestToast());
        ComponentName navigator = new ComponentName("navigator.example", "navigator.example.Navigate");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addDataScheme("google.navigation");
        shadowOf(details.getPackageManager()).addActivityIfNotPresent(navigator);
        shadowOf(details.getPackageManager()).addIntentFilterForActivity(navigator, filter);
        shadowOf(Looper.getMainLooper()).idle();
        details.findViewById(R.id.directionIcon).performClick();
        // The URI carries the task's JSON coordinates in lat,lng order: 55.7 and 37.6.
        assertEquals(Uri.parse("google.navigation:q=55.7,37.6"), shadowOf(details).getNextStartedActivity().getData());
    }

    @Test
    public void routeListsCheckpointsInOrderAndOpensOne() {
        // The checkpoints arrive with order 2, 3, 1, so the route screen must sort them rather
        // than keep the sync order. Only the route counts as a list row.
        Main main = TaskListTest.openTasksTab(harness, 1, null,
                task(4, "route", null, 0, "Delta", "unassigned", 12, 14, 55.75, ""),
                task(6, "checkpoint", 4, 2, "Foxtrot", "assigned", 12, 13, 55.76, ""),
                task(5, "checkpoint", 4, 3, "Echo", "assigned", 12, 13, 55.77, ""),
                task(8, "checkpoint", 4, 1, "Golf", "done", 12, 13, 55.78, ""));
        RouteDetailsActivity route = tap(main, main.findViewById(R.id.taskList), "Delta", RouteDetailsActivity.class);
        RecyclerView checkpoints = route.findViewById(R.id.checkpointList);
        harness.waitFor("checkpoints", () -> texts(checkpoints, R.id.taskName).size() == 4);
        // The route comes first, then the checkpoints by order: Golf 1, Foxtrot 2, Echo 3.
        assertEquals(Arrays.asList("Delta", "Golf", "Foxtrot", "Echo"), texts(checkpoints, R.id.taskName));
        assertEquals("Unassigned", ((TextView) checkpoints.getChildAt(0).findViewById(R.id.taskStatus)).getText().toString());
        // Row 2 is Foxtrot, and 2 is both its order value and its position among the checkpoints.
        assertEquals("2", ((TextView) checkpoints.getChildAt(2).findViewById(R.id.taskCounter)).getText().toString());

        TaskDetailsActivity details = tap(route, checkpoints, "Foxtrot", TaskDetailsActivity.class);
        harness.waitFor("checkpoint details", () -> text(details, R.id.taskName).equals("Foxtrot"));
        // task() builds the address from the id, so Street 6 confirms that checkpoint 6 was
        // opened.
        assertEquals("Street 6", text(details, R.id.taskAddress));
    }
}
