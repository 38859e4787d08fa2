package com.elralix.android.tracker.network.packets.out;

import app.sync.PacketWriter;
import app.sync.PacketWriters;

import com.elralix.android.tracker.network.packets.ElralixProtocol;
import com.elralix.android.tracker.network.packets.OutgoingPacket;

/**
 * Layout: type byte 4, date as long written as given, then the message as long string.
 */
public class SendMessage implements OutgoingPacket {

    private final long date;
    private final String message;

    public SendMessage(long date, String message) {
        this.date = date;
        this.message = message;
    }

    @Override
    public PacketWriter write() {
        PacketWriter packetWriter = PacketWriters.create();

        // packet type: message
        packetWriter.writeByte(4);
        packetWriter.writeLong(date);
        ElralixProtocol.writeLongString(packetWriter, message);

        return packetWriter;
    }
}
