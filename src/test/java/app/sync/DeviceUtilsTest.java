/*
 * Robolectric tests of DeviceUtils under the AppHarness rule. They cover which strings pass as
 * phone numbers and the order of sources getDeviceId falls back through. They also check what
 * updateAccount wipes and when it restarts tracking. The last test calls updateAccount first with
 * no service running, checking the cleared sync keys and tasks. It then starts a TrackingService
 * to show that a repeated id starts nothing and a new id stops and restarts the service.
 */
package app.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;

import com.elralix.android.tracker.AppHarness;
import com.elralix.android.tracker.TrackerApplication;
import com.elralix.android.tracker.TrackingService;
import com.elralix.android.tracker.task.entity.TaskEntry;
import com.elralix.android.tracker.task.entity.TaskStatus;
import com.elralix.android.tracker.task.entity.TaskType;

import org.joda.time.DateTime;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class DeviceUtilsTest {
    @Rule public AppHarness harness = new AppHarness();

    @Test
    public void phoneNumberIsSevenToSixteenDigitsWithoutLeadingZero() {
        // Accepted: 7 digits, 16 digits and 11 digits. The input is the assert message, so a
        // failure names the case.
        for (String ok : new String[]{"5551234", "1234567890123456", "79001234567"}) {
            assertTrue(ok, DeviceUtils.isValidPhoneNumber(ok));
        }
        // Rejected: null, empty, 6 digits, 17 digits, a leading zero, a plus sign, a space and a
        // letter.
        for (String bad : new String[]{null, "", "555123", "12345678901234567", "0551234", "+5551234", "555 1234", "555123a"}) {
            assertFalse(bad, DeviceUtils.isValidPhoneNumber(bad));
        }
    }

    @Test
    public void deviceIdIsAccountElseTelephonyElseBuiltId() {
        Context c = harness.app;
        Preferences p = new Preferences(c);
        // A stored account id wins over every other source.
        p.setAccountId("79001234567");
        assertEquals("79001234567", DeviceUtils.getDeviceId(c));

        p.setAccountId("");
        TelephonyManager tm = (TelephonyManager) c.getSystemService(Context.TELEPHONY_SERVICE);
        // Without READ_PHONE_STATE granted, this telephony id must not be returned.
        shadowOf(tm).setDeviceId("356938035643809");
        String built = DeviceUtils.getDeviceId(c);
        // The built id is 90 plus 13 digits, 15 in all, and it also passes the phone number check.
        assertTrue(built, built.matches("90\\d{13}"));
        assertTrue(DeviceUtils.isValidPhoneNumber(built));

        shadowOf(harness.app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // Once the permission is granted, the telephony id is returned as is.
        assertEquals("356938035643809", DeviceUtils.getDeviceId(c));
        shadowOf(tm).setDeviceId("000000000000000");
        assertEquals("1234", DeviceUtils.getDeviceId(c));
        shadowOf(tm).setDeviceId("35693803564380A");
        // A telephony id with a non-digit falls back to the same built id as before, so that id is
        // stable across calls.
        assertEquals(built, DeviceUtils.getDeviceId(c));
    }

    @Test
    public void updateAccountResetsStateAndResumesTrackingOnlyOnChange() {
        Context c = harness.app;
        Preferences p = new Preferences(c);
        // Seeds one task with id 5 so the wipe done by updateAccount can be checked.
        TaskEntry task = new TaskEntry();
        task.id = 5;
        task.type = TaskType.values()[0];
        task.label = task.description = "t";
        task.from = task.to = task.creationDate = task.syncDate = new DateTime();
        task.status = TaskStatus.values()[0];
        TrackerApplication.getTaskDao().replaceTasks(Collections.singletonList(task), null, null);
        assertNotNull(TrackerApplication.getTaskDao().findTask(5).toBlocking().first());
        // commit() writes synchronously, so the values are in place before updateAccount runs.
        PreferenceManager.getDefaultSharedPreferences(c).edit().putString("sync_key", "k").putString("sync_token", "t").commit();
        DeviceUtils.updateAccount("79001111111", c);
        assertNull(p.getPreviousAccountId());
        // The keys are reset to empty strings rather than removed; removal would give the null
        // default.
        assertEquals("", PreferenceManager.getDefaultSharedPreferences(c).getString("sync_key", null));
        assertEquals("", PreferenceManager.getDefaultSharedPreferences(c).getString("sync_token", null));
        assertNull(TrackerApplication.getTaskDao().findTask(5).toBlocking().first());

        TrackingService service = harness.startService().get();
        // The same id again, with the service running, leads to no new service start.
        DeviceUtils.updateAccount("79001111111", c);
        assertNull(shadowOf(harness.app).getNextStartedService());
        // A different id moves the old one into the previous account id.
        DeviceUtils.updateAccount("79002222222", c);
        assertEquals("79002222222", p.getAccountId());
        assertEquals("79001111111", p.getPreviousAccountId());
        // The service's stop is awaited through harness.waitFor instead of being asserted at once.
        harness.waitFor("shutdown", () -> shadowOf(service).isStoppedBySelf());
        assertTrue(p.isTrackingEnabled());
        // Tracking stays enabled, and the next started service is a fresh TrackingService.
        Intent restart = shadowOf(harness.app).getNextStartedService();
        assertEquals(TrackingService.class.getName(), restart.getComponent().getClassName());
    }
}
