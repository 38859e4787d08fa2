/*
 * Applies a server-sent premium GIS flag: when it differs from the stored setting, the new value
 * is saved and a "premiumGisIntent" broadcast goes out through the service, so an unchanged flag
 * causes neither a write nor a broadcast.
 */
package com.elralix.android.tracker.network.packets.in.json;

import app.Logger;
import app.sync.PacketContext;

import android.content.Intent;

import com.elralix.android.tracker.network.packets.IncomingPacket;

public class PaasFeaturesTypeIdPacket implements IncomingPacket {
    public boolean premiumGis;

    @Override
    public void execute(PacketContext context) {
        Logger.debug("" + this);
        if (premiumGis != context.getSettings().isPremiumGis()) {
            context.getSettings().setPremiumGis(premiumGis);
            Intent intent = new Intent("premiumGisIntent");
            context.getService().sendBroadcast(intent);
        }
    }

    @Override
    public String toString() {
        return "PaasFeaturesTypeIdPacket{" +
                "premiumGis=" + premiumGis +
                '}';
    }
}
