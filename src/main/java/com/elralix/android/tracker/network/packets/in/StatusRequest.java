/*
 * Starts the context's status reporter listening when the status request packet arrives.
 */
package com.elralix.android.tracker.network.packets.in;

import app.sync.PacketContext;

import com.elralix.android.tracker.network.packets.IncomingPacket;

public class StatusRequest implements IncomingPacket {
  @Override
  public void execute(PacketContext context) {
    context.getStatusReporter().startListening();
  }
}
