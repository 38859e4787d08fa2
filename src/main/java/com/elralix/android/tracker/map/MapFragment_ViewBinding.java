/*
 * Connects MapFragment's warning fields and map type click handler to views under a root view, and
 * undoes that on unbind. The two warning views are required lookups, while the map type button is
 * looked up optionally and gets a debounced click listener only if it is present.
 */
package com.elralix.android.tracker.map;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cnaitrack.cnai.tracker.R;

public class MapFragment_ViewBinding implements Unbinder {
    private MapFragment target;

    private View mapTypeButton;

    public MapFragment_ViewBinding(final MapFragment target, View source) {
        this.target = target;

        target.noInternetWarning = Utils.findRequiredView(source, R.id.noInternetWarning, "field 'noInternetWarning'");
        target.differentTimeWarning = Utils.findRequiredViewAsType(source, R.id.differentTimeWarning, "field 'differentTimeWarning'", TextView.class);
        View view;
        view = source.findViewById(R.id.mapTypeButton);
        if (view != null) {
            mapTypeButton = view;
            view.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View clickedView) {
                    target.showMapTypeMenu(clickedView);
                }
            });
        }
    }

    @Override
    public void unbind() {
        MapFragment target = this.target;
        // Unbinding can happen only once, because target is cleared before the fields are reset.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.noInternetWarning = null;
        target.differentTimeWarning = null;

        // The listener is removed only if the optional button was found during binding.
        if (mapTypeButton != null) {
            mapTypeButton.setOnClickListener(null);
            mapTypeButton = null;
        }
    }
}
