/*
 * Encodes a text message with its date into a buffer that grows to fit: a type byte, the date as
 * an eight-byte long, then the message as a long string.
 */
package com.elralix.android.tracker.network.packets.out;

import org.jboss.netty.buffer.ChannelBuffer;
import org.jboss.netty.buffer.ChannelBuffers;

import com.elralix.android.tracker.network.packets.ElralixPacketDecoder;
import com.elralix.android.tracker.network.packets.ElralixProtocol;
import com.elralix.android.tracker.network.packets.OutgoingPacket;

public class SendMessage implements OutgoingPacket {

    private final long date;
    private final String message;

    public SendMessage(long date, String message) {
        this.date = date;
        this.message = message;
    }

    @Override
    public ChannelBuffer write() {
        ChannelBuffer packetWriter = ChannelBuffers.dynamicBuffer();

        // packet type: message
        packetWriter.writeByte(ElralixPacketDecoder.SEND_MESSAGE);
        packetWriter.writeLong(date);
        ElralixProtocol.writeLongString(packetWriter, message);

        return packetWriter;
    }
}
