/*
 * Builds the fixed-size init packet from the device id, the stored user data, the client type
 * resource and the previous device id; missing user data is sent as zero length.
 */
package com.elralix.android.tracker.network.packets.out;

import org.jboss.netty.buffer.ChannelBuffer;
import org.jboss.netty.buffer.ChannelBuffers;

import com.cnaitrack.cnai.tracker.R;
import com.elralix.android.tracker.TrackerApplication;
import com.elralix.android.tracker.TrackingService;
import com.elralix.android.tracker.network.packets.ElralixPacketDecoder;
import com.elralix.android.tracker.network.packets.OutgoingPacket;

public class InitPacket implements OutgoingPacket {

    private final TrackingService service;
    private final long deviceId;
    private final long oldDeviceId;

    public InitPacket(TrackingService service, long deviceId, long oldDeviceId) {
        this.service = service;
        this.deviceId = deviceId;
        this.oldDeviceId = oldDeviceId;
    }

    @Override
    public ChannelBuffer write() {
        byte[] userData = TrackerApplication.getPreferences().getUserData();
        if (userData == null)
            userData = new byte[0];
        // Capacity is exact: 1 type + 8 device id + 1 block byte + 2 length + 1 client type + 8
        // old id = 21, plus the user data; buffer() does not grow, so any added field needs this
        // sum raised.
        ChannelBuffer packetWriter = ChannelBuffers.buffer(21 + userData.length);

        // packet type: init
        packetWriter.writeByte(ElralixPacketDecoder.INIT_PACKET);
        packetWriter.writeLong(deviceId);
        // user data block
        packetWriter.writeByte(10);
        packetWriter.writeShort(userData.length);
        packetWriter.writeBytes(userData);
        packetWriter.writeByte(service.getResources().getInteger(R.integer.clientType));
        packetWriter.writeLong(oldDeviceId);

        return packetWriter;
    }
}
