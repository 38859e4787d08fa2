package com.elralix.android.tracker.map;

import android.location.Location;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;

import com.elralix.android.commons.map.CommonMapProvider;

/**
 * A map as {@link MapFragment} drives it: lifecycle, own position and map type choice.
 */
public interface MapProvider extends CommonMapProvider {

    /** Binds to the views of the inflated map fragment. */
    void init(Bundle savedInstance, View mapFragment);

    void start();

    void stop();

    void resume();

    void pause();

    void destroy();

    void lowMemory();

    void saveState(Bundle outState);

    /** Asks for the map; the loaded listener runs once it is there. */
    void loadMap();

    void showLocation(Location location);

    void setMarkerVisible(boolean visible);

    void showMapTypeMenu(View anchor);

    void createMenu(Menu menu);
}
