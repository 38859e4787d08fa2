/*
 * Packets sent to the server implement this to serialize themselves into a ChannelBuffer.
 */
package com.elralix.android.tracker.network.packets;

import org.jboss.netty.buffer.ChannelBuffer;

public interface OutgoingPacket {
  ChannelBuffer write();
}
