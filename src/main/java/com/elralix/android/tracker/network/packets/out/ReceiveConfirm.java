/*
 * A stateless one-byte acknowledgement packet shared through a single instance; write() builds a
 * new buffer on every call, so sharing the instance shares no buffer state.
 */
package com.elralix.android.tracker.network.packets.out;

import org.jboss.netty.buffer.ChannelBuffer;
import org.jboss.netty.buffer.ChannelBuffers;

import com.elralix.android.tracker.network.packets.ElralixPacketDecoder;
import com.elralix.android.tracker.network.packets.OutgoingPacket;

public class ReceiveConfirm implements OutgoingPacket {

    public static final ReceiveConfirm INSTANCE = new ReceiveConfirm();


    private ReceiveConfirm() {}

    @Override
    public ChannelBuffer write() {
        ChannelBuffer packetWriter = ChannelBuffers.buffer(1);
        // packet type: receive confirmation
        packetWriter.writeByte(ElralixPacketDecoder.RECEIVE_CONFIRM);
        return packetWriter;
    }
}
