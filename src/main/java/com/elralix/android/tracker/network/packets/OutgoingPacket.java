package com.elralix.android.tracker.network.packets;

import app.sync.bkf;

/**
 * A message to the server; write builds its complete encoded form.
 */
public interface OutgoingPacket {
  bkf write();
}
