/*
 * Decoded server packets implement this to act on a PacketContext when executed.
 */
package com.elralix.android.tracker.network.packets;

import app.sync.PacketContext;

public interface IncomingPacket {
  void execute(PacketContext context);
}
