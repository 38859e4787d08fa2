// Stand-in for the Google Maps Android API class of the same name (Play services are not served here).
package com.google.android.gms.maps.model;

public final class Marker {
    private LatLng position;
    /**
     * Icon, title and snippet are fixed at creation; the library's Marker has setters for each.
     */
    private final BitmapDescriptor icon;
    private final String title;
    private final String snippet;
    private boolean visible;

    public Marker(MarkerOptions options) {
        position = options.position;
        icon = options.icon;
        title = options.title;
        snippet = options.snippet;
        visible = options.visible;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }
}
