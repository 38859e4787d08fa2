// Stand-in for the Mapbox Android SDK class of the same name (not on Maven Central here).
package com.mapbox.mapboxsdk.annotations;

import com.mapbox.mapboxsdk.geometry.LatLng;

public class MarkerView extends Marker {
    private boolean visible = true;

    MarkerView(LatLng position, Icon icon, String title, String snippet) {
        super(position, icon, title, snippet);
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }
}
