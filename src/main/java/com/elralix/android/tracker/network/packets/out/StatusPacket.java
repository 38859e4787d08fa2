/*
 * Takes a snapshot of device status at construction: signal level, roaming, operator name and
 * battery fraction. write() serializes that snapshot, so a packet sent later still reports the
 * values from when it was built.
 */
package com.elralix.android.tracker.network.packets.out;

import org.jboss.netty.buffer.ChannelBuffer;
import org.jboss.netty.buffer.ChannelBuffers;
import app.sync.SignalListener;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import com.elralix.android.tracker.TrackingService;
import com.elralix.android.tracker.network.packets.ElralixPacketDecoder;
import com.elralix.android.tracker.network.packets.OutgoingPacket;

/**
 * device status
 */
public class StatusPacket implements OutgoingPacket {

    public static final IntentFilter BATTERY_INTENT_FILTER = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);

    private final byte signal;
    private final boolean roamingStatus;
    private final float battery;
    private final String networkName;

    public StatusPacket(TrackingService context, SignalListener signalListener) {
        signal = signalListener.getLevel();
        roamingStatus = signalListener.isRoaming();
        networkName = signalListener.getOperatorName();
        battery = getBatteryLevel(context);
    }

    @Override
    public ChannelBuffer write() {
        String operatorName = networkName != null ? networkName : "";
        byte[] operatorBytes = operatorName.getBytes();
        // Exact capacity: 1 type + 4 battery float + 1 signal + 1 roaming + 2 length = 9, plus the
        // operator name's byte length, which can exceed its character count.
        ChannelBuffer packetWriter = ChannelBuffers.buffer(9 + operatorBytes.length);

        // packet type: status
        packetWriter.writeByte(ElralixPacketDecoder.STATUS_REQUEST_RESPONSE);
        packetWriter.writeFloat(battery);
        // Negative levels are sent as 0, so this byte never carries a negative signal.
        packetWriter.writeByte(signal < 0 ? 0 : signal);
        packetWriter.writeByte(roamingStatus ? 1 : 0);
        packetWriter.writeShort(operatorBytes.length);
        packetWriter.writeBytes(operatorBytes);

        return packetWriter;
    }

    private static float getBatteryLevel(TrackingService context) {
        if (context == null)
            return 0;

        // Passing a null receiver only returns the last sticky battery broadcast, without
        // registering anything.
        Intent batteryIntent = context.registerReceiver(null, BATTERY_INTENT_FILTER);
        if (batteryIntent == null)
            return 0;

        int level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
        int scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);

        // The result is a fraction, not a percent: level 57 with scale 100 gives 0.57, and with
        // both extras missing it is 0/100 = 0.
        return (float) level / scale;
    }
}
