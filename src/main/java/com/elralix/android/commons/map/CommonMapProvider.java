package com.elralix.android.commons.map;

/**
 * A map provider as screens see it: a {@link MapController} that tells when its map has loaded.
 */
public interface CommonMapProvider extends MapController {

    void setOnMapLoadedListener(OnMapLoadedListener listener);

    interface OnMapLoadedListener {
        void onMapLoaded();
    }
}
