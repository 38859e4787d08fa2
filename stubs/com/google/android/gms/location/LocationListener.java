// Stand-in for Google Play services' fused LocationListener (not on Maven Central).
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener {
    void onLocationChanged(Location location);
}
