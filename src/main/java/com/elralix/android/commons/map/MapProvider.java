/*
 * Lists the selectable map sources, each carrying its title string resource, a layer type, a
 * maximum and a default zoom level, and a restricted flag. findByTitleResId maps a title resource
 * back to its provider by a linear scan in declaration order and returns null when none matches.
 */
package com.elralix.android.commons.map;

import com.cnaitrack.cnai.tracker.R;

public enum MapProvider {

    google(R.string.map_type_google, 0, 21, false, 16F),
    satellite(R.string.map_type_satellite, 0, 21, false, 16F),
    hybrid(R.string.map_type_hybrid, 0, 21, false, 16F),
    terrain(R.string.map_type_terrain, 0, 21, false, 16F),
    osmmapnik(R.string.map_type_osm, 2, 18, false, 16F),
    wikimapia(R.string.map_type_wikimapia, 2, 20, false, 16F),
    osm(R.string.map_type_mapquest, 2, 18, false, 16F),
    rumap(R.string.map_type_rumap, 2, 19, false, 16F),
    mapbox(R.string.map_type_mapbox, 2, 18, false, 16F),
    /**
     * The only provider marked restricted, and the one with the lowest maximum zoom (16) and
     * default zoom (13.5).
     */
    doublegis(R.string.map_type_doublegis, 2, 16, true, 13.5F);

    public final int titleResId;
    public final int layerType;
    public final int maxZoom;
    public final boolean restricted;
    public final float defaultZoom;

    MapProvider(int titleResId, int layerType, int maxZoom, boolean restricted, float defaultZoom) {
        this.titleResId = titleResId;
        this.layerType = layerType;
        this.maxZoom = maxZoom;
        this.restricted = restricted;
        this.defaultZoom = defaultZoom;
    }

    public static MapProvider findByTitleResId(int titleResId) {
        for (MapProvider provider : values()) {
            if (provider.titleResId == titleResId) {
                return provider;
            }
        }
        return null;
    }
}
