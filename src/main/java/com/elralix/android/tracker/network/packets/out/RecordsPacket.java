/*
 * Encodes a batch of track points for one device: a type byte, the device id, a one-byte record
 * count, then one fixed-layout entry per point ending in its optional extension string.
 */
package com.elralix.android.tracker.network.packets.out;

import org.jboss.netty.buffer.ChannelBuffer;
import org.jboss.netty.buffer.ChannelBuffers;
import app.sync.TrackPoint;

import com.elralix.android.tracker.network.packets.ElralixPacketDecoder;
import com.elralix.android.tracker.network.packets.ElralixProtocol;
import com.elralix.android.tracker.network.packets.OutgoingPacket;

public class RecordsPacket implements OutgoingPacket {

    private final TrackPoint[] records;
    private final long deviceId;

    public RecordsPacket(TrackPoint[] records, long deviceId) {
        this.records = records;
        this.deviceId = deviceId;
    }

    @Override
    public ChannelBuffer write() {
        ChannelBuffer packetWriter = ChannelBuffers.dynamicBuffer();

        // packet type: records
        packetWriter.writeByte(ElralixPacketDecoder.RECORDS_PACKET);
        packetWriter.writeLong(deviceId);

        // The count takes a single byte and is written before the entries it counts.
        packetWriter.writeByte(records.length);
        for (TrackPoint trackPoint : records) {
            // Coordinates are narrowed from double to float, so they carry about seven significant
            // digits.
            packetWriter.writeFloat((float) trackPoint.getLon());
            packetWriter.writeFloat((float) trackPoint.getLat());
            packetWriter.writeShort(trackPoint.getSpeed());
            packetWriter.writeShort(trackPoint.getHeading());
            packetWriter.writeByte(trackPoint.getSatellites());
            packetWriter.writeShort(trackPoint.getEventId());
            packetWriter.writeLong(trackPoint.getTime());
            packetWriter.writeShort(trackPoint.getInputStatus());
            packetWriter.writeByte(trackPoint.getLocationSource());
            packetWriter.writeShort(trackPoint.getLocationRadius());
            // extra data block type
            packetWriter.writeByte(2);
            // A null extension is written as a two-byte zero instead of a long string; the block
            // type byte above is written either way.
            if (trackPoint.getExtData() == null)
                packetWriter.writeShort(0);
            else
                ElralixProtocol.writeLongString(packetWriter, trackPoint.getExtData());
        }

        return packetWriter;
    }
}
