/*
 * Handles the INIT_RESULT packet: logs the recognized flag and clears the application's error
 * message whatever the flag's value.
 */
package com.elralix.android.tracker.network.packets.in;

import app.Logger;
import app.sync.PacketContext;

import com.elralix.android.tracker.TrackerApplication;
import com.elralix.android.tracker.network.packets.IncomingPacket;

public class InitResult implements IncomingPacket {

  private final boolean recognized;

  /**
   * The decoder passes true for any status byte other than 1.
   */
  public InitResult(boolean recognized) {
    this.recognized = recognized;
  }

  @Override
  public void execute(PacketContext context) {
    Logger.debug("Recognized packet result: " + recognized);
    TrackerApplication.getInstance().setErrorMessage("");
  }
}
