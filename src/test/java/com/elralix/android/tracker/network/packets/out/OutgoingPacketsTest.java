/*
 * Pins the exact bytes each outgoing packet writes by comparing them with layouts built field by
 * field in a big-endian ByteBuffer. A sticky battery broadcast and a shadow operator name are set
 * before TrackingService is created, and the status packet then carries those values. bytes copies
 * only the readable region of the written ChannelBuffer, and each expected array must match it in
 * full length.
 */
package com.elralix.android.tracker.network.packets.out;

import static org.junit.Assert.assertArrayEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.telephony.TelephonyManager;

import com.elralix.android.tracker.AppHarness;
import com.elralix.android.tracker.TrackingService;
import com.elralix.android.tracker.api.call.config.ConfigCall;
import com.elralix.android.tracker.network.packets.OutgoingPacket;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.ByteBuffer;
import java.util.Arrays;

import app.sync.TrackPoint;

/** Byte layouts of the packets the app sends. */
@RunWith(RobolectricTestRunner.class)
public class OutgoingPacketsTest {
    @Rule public AppHarness harness = new AppHarness();

    private static byte[] bytes(OutgoingPacket packet) {
        org.jboss.netty.buffer.ChannelBuffer buf = packet.write();
        // The readable span lies at arrayOffset plus the reader and writer indexes. Copying the
        // whole backing array would take in unused capacity or bytes before the reader index.
        return Arrays.copyOfRange(buf.array(), buf.arrayOffset() + buf.readerIndex(), buf.arrayOffset() + buf.writerIndex());
    }

    private static byte[] text(String s) {
        // US-ASCII keeps one byte per char, so for these plain-letter strings the byte lengths
        // equal the string lengths.
        return s.getBytes(java.nio.charset.StandardCharsets.US_ASCII);
    }

    @Test
    public void packetsKeepTheirLayouts() {
        // Level 45 over scale 100 shows up in the status packet as the float 0.45.
        harness.app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 45).putExtra(BatteryManager.EXTRA_SCALE, 100));
        shadowOf((TelephonyManager) harness.app.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkOperatorName("Op");
        TrackingService service = Robolectric.buildService(TrackingService.class).create().get();

        // 21 = 1 type + 8 + 1 + 2 + 1 + 8. The account number and the 5 passed to InitPacket are
        // the two longs.
        assertArrayEquals(ByteBuffer.allocate(21).put((byte) 0).putLong(79001234567L).put((byte) 10).putShort((short) 0)
                .put((byte) 1).putLong(5).array(), bytes(new InitPacket(service, 79001234567L, 5)));

        TrackPoint plain = new TrackPoint(56.8, 60.6, 11, 90, 4, 2, 1000L, 0, 2, 5, null);
        TrackPoint event = new TrackPoint(-1.5, 2.25, 0, 0, 0, 799, 2000L, 1, 0, 0, "12");
        // A 10-byte header (type, long 7, count byte 2) is followed by 31 bytes per point, plus
        // the second point's 2 text bytes: 10 + 62 + 2 = 74. Each point writes the longitude
        // first, then the latitude, both as floats. The null text of the first point becomes a
        // zero length.
        ByteBuffer records = ByteBuffer.allocate(10 + 2 * 31 + 2).put((byte) 1).putLong(7).put((byte) 2)
                .putFloat(60.6f).putFloat(56.8f).putShort((short) 11).putShort((short) 90).put((byte) 4).putShort((short) 2)
                .putLong(1000).putShort((short) 0).put((byte) 2).putShort((short) 5).put((byte) 2).putShort((short) 0)
                .putFloat(2.25f).putFloat(-1.5f).putShort((short) 0).putShort((short) 0).put((byte) 0).putShort((short) 799)
                .putLong(2000).putShort((short) 1).put((byte) 0).putShort((short) 0).put((byte) 2).putShort((short) 2).put(text("12"));
        assertArrayEquals(records.array(), bytes(new RecordsPacket(new TrackPoint[]{plain, event}, 7)));

        // 11 = 1 type + 4 float + 2 single bytes + 2-byte length + 2 bytes of operator name.
        assertArrayEquals(ByteBuffer.allocate(11).put((byte) 2).putFloat(0.45f).put((byte) 0).put((byte) 0)
                .putShort((short) 2).put(text("Op")).array(), bytes(new StatusPacket(service, service.getStatusReporter())));

        // 70000 chars exceed the unsigned short range, so the expected frame has 0xffff in the
        // short field and the real length as an int before the text. That gives 70015 = 1 + 8 + 2
        // + 4 + 70000.
        char[] longText = new char[70000];
        Arrays.fill(longText, 'a');
        assertArrayEquals(ByteBuffer.allocate(70015).put((byte) 4).putLong(123).putShort((short) 0xffff).putInt(70000)
                .put(text(new String(longText))).array(), bytes(new SendMessage(123, new String(longText))));

        byte[] path = text("dealer/get_ui_config");
        byte[] json = text("{\"domain\":\"acme\"}");
        // The path is followed by request id 42, a zero byte, and the JSON with a two-byte length.
        assertArrayEquals(ByteBuffer.allocate(1 + 2 + path.length + 4 + 1 + 2 + json.length).put((byte) 11)
                .putShort((short) path.length).put(path).putInt(42).put((byte) 0).putShort((short) json.length).put(json).array(),
                bytes(new ApiCallPacket(42, new ConfigCall("acme"))));
    }
}
