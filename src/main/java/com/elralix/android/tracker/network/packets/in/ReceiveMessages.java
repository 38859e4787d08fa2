/*
 * Stores a batch of incoming chat messages, confirms receipt to the server, then notifies the user
 * and broadcasts that new messages arrived.
 */
package com.elralix.android.tracker.network.packets.in;

import app.Logger;
import app.sync.PacketContext;
import app.sync.SyncDatabase;

import android.content.Intent;

import com.elralix.android.tracker.TrackingService;
import com.elralix.android.tracker.chat.ChatMessage;
import com.elralix.android.tracker.network.packets.IncomingPacket;
import com.elralix.android.tracker.network.packets.out.ReceiveConfirm;

import java.util.List;

public class ReceiveMessages implements IncomingPacket {

  private final List<ChatMessage> messages;

  public ReceiveMessages(List<ChatMessage> messages) {
    this.messages = messages;
  }

  @Override
  public void execute(PacketContext context) {
    SyncDatabase database = context.getSyncDatabase();
    // Messages are stored before the confirm is sent, so a confirmed batch is already in the
    // database.
    for (ChatMessage message : messages) {

      database.addMessage(message);
    }

    // One shared confirm instance acknowledges the whole batch, whatever its size.
    context.send(ReceiveConfirm.INSTANCE);

    TrackingService svc = context.getService();

    if (svc != null) {
      // The notification shows only the text of the last message in the batch.
      svc.showChatNotification(messages.get(messages.size() - 1).getText());
      svc.sendBroadcast(new Intent("com.elralix.xgps.tracker.NEW_CHAT_MESSAGE"));
    }

    Logger.debug("Received " + messages);
  }
}
