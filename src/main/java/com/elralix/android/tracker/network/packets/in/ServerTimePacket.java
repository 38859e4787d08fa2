/*
 * Compares the server clock with the phone clock, records on the application whether they differ
 * by more than an hour, and broadcasts an intent to prompt a check.
 */
package com.elralix.android.tracker.network.packets.in;

import app.sync.PacketContext;

import android.content.Intent;

import com.elralix.android.tracker.TrackerApplication;
import com.elralix.android.tracker.TrackingService;
import com.elralix.android.tracker.network.packets.IncomingPacket;

public class ServerTimePacket implements IncomingPacket {

  private long serverTimestamp;

  public ServerTimePacket(long serverTimestamp) {
    this.serverTimestamp = serverTimestamp;
  }

  @Override
  public void execute(PacketContext context) {
    // Divided by 1000 to get seconds, so the server value is compared in seconds; for example
    // server 1000 and phone 4700 differ by 3700, which is flagged.
    long phoneTimestamp = System.currentTimeMillis() / 1000;
    // True when the phone clock is off by more than one hour
    boolean isTimeWrong = (Math.abs(serverTimestamp - phoneTimestamp) > 3600L);
    TrackerApplication.getInstance().setWrongTime(isTimeWrong);
    Intent intent = new Intent("com.elralix.xgps.tracker.CHECK_TIME_DIFFERENCE");
    TrackingService service = context.getService();
    if (service != null) {
      service.sendBroadcast(intent);
    }
  }
}
