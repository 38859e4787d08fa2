/*
 * Checks that task-change pushes from the harness server rewrite the locally stored tasks and post
 * a notification whose tap opens the matching screen. Four tasks are synced first, then four
 * change types are pushed in sequence. Each step builds on the store left by the one before; for
 * example, the final removal targets task 1 after its status and form changes. push builds the
 * change JSON, notified polls notifications until one with the title appears and then clears them
 * all, and opens checks the last intent of the tap's stack.
 */
package com.elralix.android.tracker.network.packets.in.json;

import static com.elralix.android.tracker.task.TaskListTest.task;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.elralix.android.tracker.AppHarness;
import com.elralix.android.tracker.Main;
import com.elralix.android.tracker.TrackerApplication;
import com.elralix.android.tracker.task.RouteDetailsActivity;
import com.elralix.android.tracker.task.TaskDetailsActivity;
import com.elralix.android.tracker.task.entity.TaskEntry;
import com.elralix.android.tracker.task.entity.TaskStatus;
import com.elralix.android.tracker.task.form.TaskFormActivity;

import org.joda.time.DateTime;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TaskChangedPacketTest {
    @Rule public AppHarness harness = new AppHarness();

    private static TaskEntry stored(int id) {
        // Blocks for the first emission of the DAO observable. assertNull(stored(6)) relies on
        // findTask emitting null for an id that is not stored.
        return TrackerApplication.getTaskDao().findTask(id).toBlocking().first();
    }

    private void push(String type, int taskId, String more) {
        // change_date is one minute after now. more is appended raw, so it must be empty or begin
        // with a comma.
        harness.server.pushTaskChanged("{\"change_type\":\"" + type + "\",\"task_id\":" + taskId
                + ",\"change_date\":\"" + DateTime.now().plusMinutes(1) + "\"" + more + "}");
    }

    /** Waits for the notification titled title and returns the intents its tap starts, the screen last. */
    private Intent[] notified(String title, String text) {
        NotificationManager nm = (NotificationManager) harness.app.getSystemService(Context.NOTIFICATION_SERVICE);
        // A one-element array lets the lambda record the match, because a lambda can capture only
        // effectively final locals.
        Notification[] found = new Notification[1];
        harness.waitFor(title, () -> {
            // Every poll scans all notifications, and if several share the title the last one in
            // the list is kept.
            for (Notification n : shadowOf(nm).getAllNotifications())
                if (title.equals(n.extras.getString(Notification.EXTRA_TITLE)))
                    found[0] = n;
            return found[0] != null;
        });
        assertEquals(text, found[0].extras.getString(Notification.EXTRA_TEXT));
        // Cancelling everything after each check stops a later call from matching an earlier
        // notification with the same title.
        nm.cancelAll();
        // The saved intents are the whole stack the tap starts, and callers treat the last one as
        // the visible screen.
        return shadowOf(found[0].contentIntent).getSavedIntents();
    }

    private static void opens(Intent[] intents, Class<?> screen, int taskId) {
        Intent last = intents[intents.length - 1];
        assertEquals(screen.getName(), last.getComponent().getClassName());
        // The default of -1 makes a missing taskId extra fail the comparison instead of passing as
        // 0.
        assertEquals(taskId, last.getIntExtra("taskId", -1));
    }

    @Test
    public void pushedChangesUpdateStorageAndNotify() {
        // bravo is kept as a string so the first push can resend it with only its status text
        // replaced.
        String bravo = task(1, "task", null, 0, "bravo", "assigned", 10, 15, 55.70, "");
        harness.server.setTasks("[" + bravo + "," + task(4, "route", null, 0, "Delta", "assigned", 12, 14, 55.75, "") + ","
                + task(5, "checkpoint", 4, 1, "Echo", "assigned", 12, 13, 55.75, "") + ","
                + task(6, "checkpoint", 4, 2, "Foxtrot", "assigned", 12, 13, 55.75, "") + "]", null, null);
        harness.startService();
        // Task 6 is the last in the synced list, so its presence in storage is taken as sync done.
        harness.waitFor("synced", () -> stored(6) != null);

        // replace swaps every occurrence of assigned, and in bravo's JSON the word appears only as
        // the status.
        push("status_changed", 1, ",\"tasks\":[" + bravo.replace("assigned", "done") + "]");
        opens(notified("Task finished", "Task bravo is finished"), TaskDetailsActivity.class, 1);
        assertEquals(TaskStatus.done, stored(1).status);

        // The update resends route 4 with checkpoint 5 only. Checkpoint 6, left out of the
        // payload, is then expected to be gone from storage, and the notice for a route opens
        // RouteDetailsActivity.
        push("updated", 4, ",\"tasks\":[" + task(4, "route", null, 0, "Delta 2", "assigned", 12, 14, 55.75, "") + ","
                + task(5, "checkpoint", 4, 1, "Echo", "assigned", 12, 13, 55.75, "") + "]");
        opens(notified("Task updated", "Task Delta 2 was updated"), RouteDetailsActivity.class, 4);
        assertEquals("Delta 2", stored(4).label);
        assertNull(stored(6));

        push("form_attached", 1, ",\"forms\":[{\"id\":7,\"label\":\"Report\",\"task_id\":1,\"fields\":[]}]");
        Intent[] stack = notified("Form attached", "A form was attached to task bravo");
        opens(stack, TaskFormActivity.class, 1);
        // The entry just below the form screen in the tap's stack must be the details screen of
        // the same task.
        opens(new Intent[]{stack[stack.length - 2]}, TaskDetailsActivity.class, 1);
        assertEquals("Report", stored(1).form.getLabel());

        push("removed", 1, "");
        // The deletion notice opens Main rather than a details screen, yet it still carries taskId
        // 1.
        opens(notified("Task deleted", "Task bravo was deleted"), Main.class, 1);
        assertNull(stored(1));
    }
}
