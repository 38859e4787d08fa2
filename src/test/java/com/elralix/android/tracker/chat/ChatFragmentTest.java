/*
 * Runs one long chat scenario on Main against the harness server. It sends a line, receives two,
 * checks the receive confirmation and the notification, follows that notification back to the chat
 * tab, and long-presses an incoming line to copy it. A task is set on the server beforehand so
 * that a later task-change push can raise a second notification. The ListView's CursorAdapter
 * shows the stored chat, and its count is what each wait polls as lines are sent and received.
 */
package com.elralix.android.tracker.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CursorAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cnaitrack.cnai.tracker.R;
import com.elralix.android.tracker.AppHarness;
import com.elralix.android.tracker.Main;
import com.elralix.android.tracker.stub.TrackerServerStub;
import com.elralix.android.tracker.task.TaskListTest;

import org.joda.time.DateTime;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import app.sync.Preferences;

/** Chat through Main's chat tab with the server. */
@RunWith(RobolectricTestRunner.class)
public class ChatFragmentTest {
    @Rule public AppHarness harness = new AppHarness();

    @Test
    public void sendsReceivesNotifiesAndCopies() {
        Preferences prefs = new Preferences(harness.app);
        prefs.setFirstLaunch(false);
        prefs.setAccountId("79001234567");
        // One task with id 1 is served, so the removal pushed later refers to a task the app
        // holds.
        harness.server.setTasks("[" + TaskListTest.task(1, "task", null, 0, "Bravo", "assigned", 10, 15, 55.7, "") + "]", null, null);
        harness.startService();
        ActivityController<Main> controller = Robolectric.buildActivity(Main.class).setup();
        Main main = controller.get();
        ViewPager pager = main.findViewById(R.id.pager);
        // Page 1 is the chat tab, and its views exist only once the page is created, so the test
        // waits for the input field.
        pager.setCurrentItem(1);
        harness.waitFor("chat tab", () -> main.findViewById(R.id.edit_text_out) != null);
        EditText input = main.findViewById(R.id.edit_text_out);
        ListView list = main.findViewById(R.id.chat_messages);
        harness.waitFor("messages loaded", () -> ((CursorAdapter) list.getAdapter()).getCursor() != null);
        // This first cursor is kept so the test can later check that it was closed.
        Cursor loaded = ((CursorAdapter) list.getAdapter()).getCursor();

        input.setText("Hello base");
        main.findViewById(R.id.button_send).performClick();
        harness.waitFor("message sent", () -> harness.server.getMessages().size() == 1);
        assertEquals("Hello base", harness.server.getMessages().get(0).text);
        // Waiting for a count of exactly 1 also proves that the sent line is listed once, not
        // twice.
        harness.waitFor("confirmed and listed", () -> list.getCount() == 1);
        // Each reload closes the cursor it replaces
        assertTrue(loaded.isClosed());
        // After sending, the input is cleared and enabled again.
        assertEquals("", input.getText().toString());
        assertTrue(input.isEnabled());

        // Page 0 is shown while the messages arrive, so the chat tab is not the current page.
        pager.setCurrentItem(0);
        long now = System.currentTimeMillis();
        harness.server.pushMessages(new TrackerServerStub.ChatLine(7, now, "On my way"),
                new TrackerServerStub.ChatLine(8, now, "Come back"));
        // Two pushed lines plus the sent one make 3 rows, and the two are confirmed together in a
        // single receive confirmation.
        harness.waitFor("received", () -> list.getCount() == 3);
        harness.waitFor("receive confirm", () -> harness.server.getReceiveConfirmCount() == 1);
        NotificationManager nm = (NotificationManager) harness.app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(nm).getNotification(2);
        assertNotNull(notification);
        // Notification 2 shows the latest incoming line, Come back, not the first one.
        assertEquals("Come back", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // A later task notice that opens Main leaves the chat notice opening the chat
        harness.server.pushTaskChanged("{\"change_type\":\"removed\",\"task_id\":1,\"change_date\":\"" + DateTime.now().plusMinutes(1) + "\"}");
        harness.waitFor("task notice", () -> shadowOf(nm).getNotification(4) != null);
        // The chat notification's saved intent is read after the task notice, so this shows that
        // the later notice left the chat notice opening Main.
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(Main.class.getName(), open.getComponent().getClassName());
        // newIntent delivers the intent to the running Main, which must select page 1.
        controller.newIntent(open);
        harness.waitFor("chat tab selected", () -> pager.getCurrentItem() == 1);

        // ListView creates its row views only during layout. Measuring and laying it out at
        // 480x800 makes getChildAt(2) the third, incoming row, provided all three rows fit.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        View incoming = list.getChildAt(2);
        assertEquals("Come back", ((TextView) incoming.findViewById(R.id.message_text)).getText().toString());
        // A long press on the message container copies its text to the clipboard as the first clip
        // item.
        incoming.findViewById(R.id.message_container).performLongClick();
        ClipboardManager clipboard = (ClipboardManager) harness.app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("Come back", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }
}
