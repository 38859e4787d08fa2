/*
 * Reconciles a server-sent status listing and last status change with the copies kept in
 * Preferences. The packet is itself a StatusInfoBundle, so it is copied into a plain bundle before
 * storing. Changes to the listing or to the status id are written back and announced by a local
 * broadcast. A status change can also raise a notification that opens the status tab.
 */
package com.elralix.android.tracker.network.packets.in.json;

import app.Logger;
import app.sync.PacketContext;
import app.sync.Preferences;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import com.cnaitrack.cnai.tracker.R;
import com.elralix.android.commons.entity.status.StatusHistoryEntry;
import com.elralix.android.tracker.Main;
import com.elralix.android.tracker.TrackingService;
import com.elralix.android.tracker.network.packets.IncomingPacket;
import com.elralix.android.tracker.status.StatusInfoBundle;
import com.elralix.android.tracker.view.MainPagerAdapter;

public class StatusInfoBundlePacket extends StatusInfoBundle implements IncomingPacket {
    public StatusHistoryEntry lastChange;

    @Override
    public void execute(PacketContext context) {
        Logger.debug("" + this);

        final TrackingService tracker = context.getService();
        Preferences preferences = new Preferences(tracker);

        // An empty listing is kept as null, so an empty packet and a cleared preference compare
        // equal and trigger nothing.
        StatusInfoBundle newSib = isEmpty() ? null : new StatusInfoBundle(this);
        StatusInfoBundle oldSib = preferences.getStatusInfoBundle();

        boolean statusBundleChanged = !equals(newSib, oldSib);
        if (statusBundleChanged) {
            Logger.debug("Status bundle changed from %s to %s", oldSib, newSib);
            preferences.setStatusInfoBundle(newSib);
        }

        // Without a last change, the new id is null and its date 0, so an id change is then
        // accepted only when the stored change date is 0 or earlier.
        Integer newId = lastChange != null ? lastChange.newStatusId : null;
        Integer oldId = preferences.getStatusId();
        long newDate = lastChange == null ? 0 : lastChange.changed.getMillis();
        // Older changes are ignored: with a stored date of 2000 ms and a packet date of 1500 ms,
        // the id is not replaced even if it differs.
        boolean needNotification = !equals(newId, oldId) && preferences.getStatusChangeDate() <= newDate;
        if (needNotification) {
            Logger.debug("Status id changed from %s to %s", oldId, newId);
            preferences.setStatusId(newId, newDate);
        } else {
            // a changed status listing alone also leads to a notification
            needNotification = statusBundleChanged;
        }

        boolean needBroadcast = statusBundleChanged || needNotification;
        if (needBroadcast) {
            Intent intent = new Intent("com.elralix.xgps.tracker.SUPERVISOR_STATUS_CHANGED");
            intent.putExtra("status_listing_changed", statusBundleChanged);
            LocalBroadcastManager.getInstance(tracker).sendBroadcast(intent);
        }

        // No notification for the first known status (oldId null), or when there is no listing to
        // look up the new status label.
        if (needNotification && oldId != null && newSib != null && newId != null) {
            String statusName = newSib.getStatusById(newId).label;
            tracker.showNotification(
                    tracker.getString(R.string.statusChangedTitle),
                    tracker.getString(R.string.statusChangedMessage, statusName),
                    3,
                    NotificationCompat.CATEGORY_EVENT,
                    buildPendingIntent(tracker)
            );
        }
    }

    /**
     * Opens Main at the status tab, clearing the activities above it if it is already running.
     */
    private PendingIntent buildPendingIntent(Context context) {
        Intent intent = new Intent(context, Main.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("type", "status_change");
        intent.putExtra("selectedTabId", MainPagerAdapter.TAB_STATUS);
        return PendingIntent.getActivity(context, 0, intent, 0);
    }

    @Override
    public String toString() {
        return "StatusInfoBundlePacket{" +
                "lastChange=" + lastChange +
                "} " + super.toString();
    }

    private static boolean equals(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }
}
