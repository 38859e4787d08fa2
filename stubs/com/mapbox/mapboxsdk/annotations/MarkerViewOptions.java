// Stand-in for the Mapbox Android SDK class of the same name (not on Maven Central here).
package com.mapbox.mapboxsdk.annotations;

import com.mapbox.mapboxsdk.geometry.LatLng;

public class MarkerViewOptions {
    private LatLng position;
    private Icon icon;
    private String title;
    private String snippet;

    public MarkerViewOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerViewOptions icon(Icon icon) {
        this.icon = icon;
        return this;
    }

    public MarkerViewOptions title(String title) {
        this.title = title;
        return this;
    }

    public MarkerViewOptions snippet(String snippet) {
        this.snippet = snippet;
        return this;
    }

    public MarkerView getMarker() {
        return new MarkerView(position, icon, title, snippet);
    }
}
