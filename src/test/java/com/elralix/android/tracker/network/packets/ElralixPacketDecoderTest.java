/*
 * Feeds hand-built byte frames to ElralixPacketDecoder and checks which incoming packet object
 * each one yields. Each frame is assembled with a big-endian ByteBuffer and starts with a one-byte
 * type code. The frames cover an API response with path, request id, code and streamed body, two
 * JSON packets, and two frames for which the decoder returns null.
 */
package com.elralix.android.tracker.network.packets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.elralix.android.tracker.network.packets.in.ApiResponsePacket;
import com.elralix.android.tracker.network.packets.in.json.PaasFeaturesTypeIdPacket;
import com.elralix.android.tracker.network.packets.in.json.StatusInfoBundlePacket;

import org.jboss.netty.buffer.ChannelBuffers;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

/** Decoding of framed server packets. */
@RunWith(RobolectricTestRunner.class)
public class ElralixPacketDecoderTest {
    private static Object decode(ByteBuffer packet) throws Exception {
        // Null context and channel work here only while decode does not use them. array() returns
        // the whole allocation, so each frame's capacity must equal exactly the bytes put;
        // otherwise trailing zeros become part of the frame.
        return new ElralixPacketDecoder().decode(null, null, ChannelBuffers.wrappedBuffer(packet.array()));
    }

    private static byte[] utf8(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }

    @Test
    public void decodesApiResponsesAndJsonPackets() throws Exception {
        byte[] path = utf8("task/list");
        byte[] body = utf8("{\"code\":500,\"description\":\"Broken\"}");
        // The 16 fixed bytes are: 1 type, 2 path length, 4 request id, 2 code, 1 flag, 4 body
        // length and 2 trailing. With the 9-byte path and 35-byte body, that gives 60 bytes.
        ApiResponsePacket response = (ApiResponsePacket) decode(ByteBuffer.allocate(16 + path.length + body.length)
                .put((byte) 12).putShort((short) path.length).put(path).putInt(42).putShort((short) 500).put((byte) 0)
                .putInt(body.length).put(body).putShort((short) 0x7b7d));
        assertEquals("task/list", response.call.getPath());
        assertEquals(42, response.call.getRequestId());
        assertEquals(500, response.code);
        byte[] read = new byte[100];
        // The body stream yields exactly the length-prefixed bytes: one read returns body.length
        // and the next returns -1, so the two bytes after the body are not included.
        assertEquals(body.length, response.body.read(read));
        assertEquals(-1, response.body.read());

        // The non-ASCII label checks that the JSON is decoded as UTF-8. The length short counts
        // bytes, not chars.
        byte[] bundle = utf8("{\"statuses\":[{\"id\":3,\"label\":\"Zaj\u0119ty\",\"color\":\"FF0000\"}],"
                + "\"listing\":{\"employee_controlled\":true},\"last_change\":{\"new_status_id\":3,\"changed\":\"2020-01-02T03:04:05Z\"}}");
        // Type 10 carries a short with value 1 and then a two-byte JSON length, so the header is 5
        // = 1 + 2 + 2.
        StatusInfoBundlePacket status = (StatusInfoBundlePacket) decode(ByteBuffer.allocate(5 + bundle.length)
                .put((byte) 10).putShort((short) 1).putShort((short) bundle.length).put(bundle));
        assertEquals("Zaj\u0119ty", status.statuses.get(0).label);
        assertTrue(status.listing.employeeControlled);
        assertEquals(Integer.valueOf(3), status.lastChange.newStatusId);
        // The changed string ends in Z, so the expected milliseconds are its UTC instant whatever
        // the machine's zone.
        assertEquals(1577934245000L, status.lastChange.changed.getMillis());

        byte[] features = utf8("{\"premium_gis\":true}");
        // Type 13 uses a four-byte length, so the header is 7 = 1 + 2 + 4.
        PaasFeaturesTypeIdPacket paas = (PaasFeaturesTypeIdPacket) decode(ByteBuffer.allocate(7 + features.length)
                .put((byte) 13).putShort((short) 3).putInt(features.length).put(features));
        assertTrue(paas.premiumGis);

        // This frame has the same layout as the status bundle except that the second field is 9
        // instead of 1, and it decodes to null.
        assertNull(decode(ByteBuffer.allocate(5 + features.length).put((byte) 10).putShort((short) 9)
                .putShort((short) features.length).put(features)));
        // An unknown type code followed by one byte also yields null rather than an exception.
        assertNull(decode(ByteBuffer.allocate(2).put((byte) 99).put((byte) 1)));
    }
}
