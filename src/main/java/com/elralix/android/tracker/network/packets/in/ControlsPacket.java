/*
 * Stores the raw controls bytes from the server in the service settings and broadcasts them with
 * an intent; nothing happens when no service is attached.
 */
package com.elralix.android.tracker.network.packets.in;

import app.sync.PacketContext;

import android.content.Intent;

import com.elralix.android.tracker.TrackingService;
import com.elralix.android.tracker.network.packets.IncomingPacket;

public class ControlsPacket implements IncomingPacket {

  private final byte[] controlsData;

  public ControlsPacket(byte[] controlsData) {
    // The array is kept as passed; the decoder fills it with every byte after the type byte.
    this.controlsData = controlsData;
  }

  @Override
  public void execute(PacketContext context) {
    TrackingService service = context.getService();
    if (service != null) {
      service.getSettings().setControls(controlsData);
      Intent intent = new Intent("com.elralix.xgps.tracker.SERVICE_CONTROLS_CHANGED");
      intent.putExtra("controls", controlsData);
      service.sendBroadcast(intent);
    }
  }
}
