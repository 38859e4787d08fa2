/*
 * On the server's send confirmation, stores the service's pending chat text as an outgoing message
 * stamped with the local time and reports the pending state as true; with no service or no pending
 * text it does nothing.
 */
package com.elralix.android.tracker.network.packets.in;

import app.sync.PacketContext;

import com.elralix.android.tracker.TrackingService;
import com.elralix.android.tracker.chat.ChatMessage;
import com.elralix.android.tracker.network.packets.IncomingPacket;

public class SendConfirm implements IncomingPacket {
  @Override
  public void execute(PacketContext context) {
    TrackingService service = context.getService();

    if (service == null) {
      return;
    }

    String pendingMessage = service.getPendingMessage();
    if (pendingMessage == null) {
      return;
    }

    context.getSyncDatabase()
        .addMessage(
            new ChatMessage(
                null, System.currentTimeMillis(), pendingMessage,
                ChatMessage.MessageType.OUTGOING));

    service.reportPendingMessageState(true);
  }
}
