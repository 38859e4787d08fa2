// Stand-in for the Google Maps Android API class of the same name (Play services are not served here).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public final class CameraUpdate {
    interface Target {
        CameraPosition apply(GoogleMap map);
    }

    private final Target target;

    CameraUpdate(Target target) {
        this.target = target;
    }

    CameraPosition apply(GoogleMap map) {
        return target.apply(map);
    }
}
