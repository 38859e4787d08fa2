// Stand-in for Google Play services' GooglePlayServicesRepairableException (not on Maven Central):
// Play services can be installed, updated or enabled by the user.
package com.google.android.gms.common;

import android.content.Intent;

public class GooglePlayServicesRepairableException extends Exception {
    private final int connectionStatusCode;
    private final Intent intent;

    public GooglePlayServicesRepairableException(int connectionStatusCode, String message, Intent intent) {
        super(message);
        this.connectionStatusCode = connectionStatusCode;
        this.intent = intent;
    }

    public int getConnectionStatusCode() {
        return connectionStatusCode;
    }

    public Intent getIntent() {
        return new Intent(intent);
    }
}
