/*
 * Wires MapboxMapProvider's center button to onCenterButtonClick through a debounced listener and
 * removes that listener on unbind. The button is a required lookup, so binding fails if the view
 * lacks it.
 */
package com.elralix.android.tracker.map.mapbox;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cnaitrack.cnai.tracker.R;

public class MapboxMapProvider_ViewBinding implements Unbinder {
    private MapboxMapProvider provider;

    private View centerButton;

    public MapboxMapProvider_ViewBinding(final MapboxMapProvider provider, View source) {
        this.provider = provider;

        View view;
        view = Utils.findRequiredView(source, R.id.centerMapButton, "method 'onCenterButtonClick'");
        centerButton = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                provider.onCenterButtonClick();
            }
        });
    }

    @Override
    public void unbind() {
        MapboxMapProvider provider = this.provider;
        // Unbinding can happen only once, because provider is cleared before the listener is
        // removed.
        if (provider == null) throw new IllegalStateException("Bindings already cleared.");
        this.provider = null;

        // Removing the listener stops clicks after unbind from reaching a provider whose map view
        // is gone.
        centerButton.setOnClickListener(null);
        centerButton = null;
    }
}
