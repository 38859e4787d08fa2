/*
 * Tests the tasks tab of Main and holds helpers the other task tests share. task builds one task
 * JSON object, openTasksTab seeds the harness server and waits for the list, texts reads one view
 * from each visible row, and locate feeds a GPS fix. The test walks one list through the period
 * spinner, the filter and sort menus and two location fixes in sequence, so each expectation
 * depends on the selections before it.
 */
package com.elralix.android.tracker.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.widget.Spinner;
import android.widget.TextView;

import com.cnaitrack.cnai.tracker.R;
import com.elralix.android.tracker.AppHarness;
import com.elralix.android.tracker.Main;
import com.elralix.android.tracker.task.entity.TaskPeriod;
import com.elralix.android.tracker.view.MainPagerAdapter;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.sync.Preferences;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h900dp")
public class TaskListTest {
    @Rule public AppHarness harness = new AppHarness();

    /** A task as task/list and TaskChanged carry it; type task/route/checkpoint, from/to as hours from today's start. */
    public static String task(int id, String type, Integer parentId, int order, String label, String status,
                              int fromHour, int toHour, double lat, String extra) {
        // Times count from today's start in the default zone, so an hour past 24, such as 33,
        // falls on the next day. DateTime's toString writes them in ISO form with the zone offset.
        DateTime day = DateTime.now().withTimeAtStartOfDay();
        // A null parentId becomes the JSON literal null. label and extra are inserted unescaped,
        // and extra must be empty or start with a comma. lng is fixed at 37.6, radius at 150, and
        // the address is Street followed by the id.
        return "{\"id\":" + id + ",\"type\":\"" + type + "\",\"parent_id\":" + parentId + ",\"order\":" + order
                + ",\"label\":\"" + label + "\",\"description\":\"\",\"status\":\"" + status + "\",\"from\":\""
                + day.plusHours(fromHour) + "\",\"to\":\"" + day.plusHours(toHour) + "\",\"creation_date\":\"" + day
                + "\",\"location\":{\"lat\":" + lat + ",\"lng\":37.6,\"radius\":150,\"address\":\"Street " + id + "\"}"
                + extra + "}";
    }

    /** Starts the service against the stand-in and opens Main on its tasks tab, waiting for the rows. */
    public static Main openTasksTab(AppHarness harness, int rows, String forms, String... tasks) {
        Preferences prefs = new Preferences(harness.app);
        prefs.setFirstLaunch(false);
        prefs.setAccountId("79001234567");
        // The tasks go to the server as one JSON array; forms may be null.
        harness.server.setTasks("[" + String.join(",", tasks) + "]", forms, null);
        harness.startService();
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        ViewPager pager = main.findViewById(R.id.pager);
        // The tasks position comes from the adapter, and false skips the page scroll animation.
        pager.setCurrentItem(((MainPagerAdapter) pager.getAdapter()).getTasksPosition(), false);
        // rows counts top-level rows, which leave out checkpoints: five tasks including checkpoint
        // Echo give 4 rows.
        harness.waitFor("task rows", () -> texts(main.findViewById(R.id.taskList), R.id.taskName).size() == rows);
        return main;
    }

    /** The text of the view viewId in each shown row of the list. */
    public static List<String> texts(RecyclerView list, int viewId) {
        // Idling first lets pending adapter updates lay out before reading. Only attached child
        // views are read, not every adapter item.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++)
            texts.add(((TextView) list.getChildAt(i).findViewById(viewId)).getText().toString());
        return texts;
    }

    /** A GPS fix 1.1 km south of task "bravo", waited for until the tasks tab shows its distance. */
    public static void locate(AppHarness harness, Main main) {
        LocationManager lm = (LocationManager) harness.app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).simulateLocation(AppHarness.location(55.69, 37.6, System.currentTimeMillis()));
        harness.waitFor("distance", () -> texts(main.findViewById(R.id.taskList), R.id.taskDistance).contains("1.1 km"));
    }

    private void expect(Main main, String... rows) {
        List<String> want = Arrays.asList(rows);
        RecyclerView list = main.findViewById(R.id.taskList);
        try {
            // On timeout the comparison is repeated with assertEquals, so the failure shows the
            // expected and actual lists instead of only the wait message.
            harness.waitFor("rows " + want, () -> texts(list, R.id.taskName).equals(want));
        } catch (AssertionError e) {
            assertEquals(want, texts(list, R.id.taskName));
        }
    }

    private void pick(Main main, int menuId, String... rows) {
        ((Toolbar) main.findViewById(R.id.main_toolbar)).getMenu().performIdentifierAction(menuId, 0);
        expect(main, rows);
    }

    @Test
    public void syncedTasksAreListedAndPeriodFilterSortChangeTheList() {
        Main main = openTasksTab(harness, 4, null,
                task(1, "task", null, 0, "bravo", "assigned", 10, 15, 55.70, ""),
                task(2, "task", null, 0, "Alpha", "done", 10, 11, 55.80, ""),
                task(3, "task", null, 0, "Charlie", "failed", 33, 34, 55.60, ""),
                task(4, "route", null, 0, "Delta", "unassigned", 12, 14, 55.75, ""),
                task(5, "checkpoint", 4, 1, "Echo", "assigned", 12, 13, 55.75, ""));
        // The expected order matches ascending end hour (Alpha 11, Delta 14, bravo 15, Charlie
        // 34), and checkpoint Echo is not listed.
        expect(main, "Alpha", "Delta", "bravo", "Charlie");

        ((Spinner) main.findViewById(R.id.taskPeriodSpinner)).setSelection(TaskPeriod.TODAY.ordinal());
        // Choosing TODAY sends a second task/list request whose from is today's start in UTC.
        // Charlie, at hour 33, falls on the next day and drops out.
        harness.waitFor("second task/list", () -> harness.server.getApiRequests("task/list").size() == 2);
        assertTrue(harness.server.getApiRequests("task/list").get(1).json.contains(
                "\"from\":\"" + DateTime.now().withTimeAtStartOfDay().toDateTime(DateTimeZone.UTC)));
        expect(main, "Alpha", "Delta", "bravo");

        // Finished keeps only the done task, Alpha. Unfinished keeps the assigned and unassigned
        // tasks, and All brings back all three.
        pick(main, R.id.taskFilterMenuFinished, "Alpha");
        pick(main, R.id.taskFilterMenuUnfinished, "Delta", "bravo");
        pick(main, R.id.taskFilterMenuAll, "Alpha", "Delta", "bravo");
        // The alphabetical sort ignores case and puts bravo between Alpha and Delta; a
        // case-sensitive sort would put it last.
        pick(main, R.id.taskSortMenuAlphabetically, "Alpha", "bravo", "Delta");

        locate(harness, main);
        // From the fix at 55.69, bravo is 0.01 degrees of latitude away, Delta 0.06 and Alpha
        // 0.11.
        pick(main, R.id.taskSortDistance, "bravo", "Delta", "Alpha");

        // A new fix next to Alpha sorts the list again
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(70));
        LocationManager lm = (LocationManager) harness.app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).simulateLocation(AppHarness.location(55.80, 37.6, System.currentTimeMillis() + 70_000));
        // At 55.80 Alpha is 0 degrees away, Delta 0.05 and bravo 0.10, which reverses the order.
        expect(main, "Alpha", "Delta", "bravo");
    }
}
