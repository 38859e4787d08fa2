/*
 * Serializes an API call for the socket into a buffer that grows as needed. It writes, in order, a
 * type byte, the call's action path as a long string, the request id, an encoding byte, and the
 * call itself as JSON.
 */
package com.elralix.android.tracker.network.packets.out;

import org.jboss.netty.buffer.ChannelBuffer;
import org.jboss.netty.buffer.ChannelBuffers;

import com.elralix.android.tracker.api.call.ApiCall;
import com.elralix.android.tracker.network.packets.ElralixPacketDecoder;
import com.elralix.android.tracker.network.packets.ElralixProtocol;
import com.elralix.android.tracker.network.packets.OutgoingPacket;

public class ApiCallPacket implements OutgoingPacket {

    private final int requestId;
    private final ApiCall call;

    public ApiCallPacket(int requestId, ApiCall call) {
        this.requestId = requestId;
        this.call = call;
    }

    @Override
    public ChannelBuffer write() {
        ChannelBuffer packetWriter = ChannelBuffers.dynamicBuffer();

        // packet type: API call
        packetWriter.writeByte(ElralixPacketDecoder.API_CALL);
        ElralixProtocol.writeLongString(packetWriter, call.getActionPath());
        packetWriter.writeInt(requestId);
        // payload encoding: JSON
        packetWriter.writeByte(0);
        // The whole ApiCall object is the JSON payload, so its serialized fields make up the
        // request body.
        ElralixProtocol.writeJson(packetWriter, call);

        return packetWriter;
    }
}
