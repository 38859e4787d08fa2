// Stand-in for the Google Maps Android API interface of the same name (Play services are not served here).
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
