/*
 * Shows the tracking map, picks a map backend when the view is created, and keeps that backend in
 * step with the fragment lifecycle and with broadcasts from the tracking service. onCreate reads
 * the preferences and builds the five receivers once. onCreateView uses the Google backend only
 * when the preference asks for it and Play services are usable, and Mapbox otherwise, then
 * inflates the matching frame and binds the views. Start, stop, resume and pause are forwarded to
 * the provider, and the receivers are registered in onResume and unregistered in onPause, so they
 * run only while the fragment is resumed.
 */
package com.elralix.android.tracker.map;

import app.sync.BaseTrackerService;
import app.sync.GoogleMapProvider;
import app.sync.Preferences;
import app.sync.ServiceState;
import app.sync.UserButtons;

import android.arch.lifecycle.Lifecycle;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Optional;
import butterknife.Unbinder;

import com.cnaitrack.cnai.tracker.R;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.elralix.android.commons.map.CommonMapProvider;
import com.elralix.android.tracker.TrackerApplication;
import com.elralix.android.tracker.TrackingService;
import com.elralix.android.tracker.map.mapbox.MapboxMapProvider;
import com.elralix.android.tracker.tracking.LocationTracker;

public class MapFragment extends Fragment {

    /**
     * Both warning views are set by ButterKnife.bind in onCreateView and cleared by unbind in
     * onDestroyView, so they are null outside that span.
     */
    @BindView(R.id.noInternetWarning) protected View noInternetWarning;
    @BindView(R.id.differentTimeWarning) protected TextView differentTimeWarning;
    protected Unbinder unbinder;

    /**
     * Assigned afresh on each onCreateView and null before the first one, which is why the menu,
     * click and broadcast paths check it for null.
     */
    private MapProvider mapProvider;
    private Preferences settings;
    private BroadcastReceiver locationReceiver;
    private BroadcastReceiver serviceStateReceiver;
    private BroadcastReceiver controlsReceiver;
    private BroadcastReceiver connectivityReceiver;
    private BroadcastReceiver timeCheckReceiver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Settings must be ready here because onCreateView reads them to choose the backend.
        settings = TrackerApplication.getPreferences();
        // Receivers are built once per fragment instance so that the same objects can be
        // registered and unregistered on every resume and pause cycle.
        createReceivers();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedState) {
        // Both conditions are required: with the preference on but Play services missing, the
        // Mapbox backend is used.
        boolean useGoogleMap = settings.useGoogleMap() && isPlayServicesAvailable();
        View rootView = inflater.inflate(R.layout.map_fragment, container, false);
        setHasOptionsMenu(true);

        TextView legalNotice = rootView.findViewById(R.id.mapLegalNotice);
        if (useGoogleMap) {
            mapProvider = new GoogleMapProvider(getActivity(), legalNotice);
        } else {
            mapProvider = new MapboxMapProvider(getActivity(), legalNotice);
        }

        FrameLayout mapFragmentContainer = rootView.findViewById(R.id.map_fragment_container);

        // The frame is attached to the container so that the map view already sits inside rootView
        // when mapProvider.init looks it up.
        int layoutResourceId = (useGoogleMap) ? R.layout.google_map_view_frame : R.layout.mapbox_map_view_frame;
        inflater.inflate(layoutResourceId, mapFragmentContainer,true);

        // Binding must come before setupTimeWarning, which writes to differentTimeWarning.
        unbinder = ButterKnife.bind(this, rootView);
        setupTimeWarning();
        mapProvider.init(savedState, rootView);

        // The map can finish loading after onStart or onResume has already run, so the listener
        // replays start and resume only if the lifecycle has reached that state, then redraws the
        // last fix, which earlier calls may have found no map for.
        mapProvider.setOnMapLoadedListener(new CommonMapProvider.OnMapLoadedListener() {
            @Override
            public void onMapLoaded() {
                if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
                    mapProvider.start();
                }
                if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
                    mapProvider.resume();
                }
                updateLastLocation();
            }
        });

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        mapProvider.start();
    }

    @Override
    public void onStop() {
        super.onStop();
        mapProvider.stop();
    }

    /**
     * Only the missing, disabled and invalid statuses count as unavailable, so any other status
     * still selects the Google backend.
     */
    private boolean isPlayServicesAvailable() {
        FragmentActivity activity = getActivity();
        // A fragment with no activity cannot check Play services, so it falls back to Mapbox.
        if (activity == null) {
            return false;
        }

        int status = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(getActivity());
        switch (status) {
            case ConnectionResult.SERVICE_MISSING:
            case ConnectionResult.SERVICE_DISABLED:
            case ConnectionResult.SERVICE_INVALID:
                return false;
            default:
                return true;
        }
    }

    private void setupTimeWarning() {
        // The warning text is HTML, and LinkMovementMethod makes its links clickable.
        differentTimeWarning.setText(Html.fromHtml(getString(R.string.mapDifferentTimeWarning)));
        differentTimeWarning.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Optional because the map type button may be absent from the inflated frame, in which case no
     * click listener is attached.
     */
    @OnClick(R.id.mapTypeButton)
    @Optional
    public void showMapTypeMenu(View v) {
        if (mapProvider != null) {
            mapProvider.showMapTypeMenu(v);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        if (mapProvider != null) {
            mapProvider.createMenu(menu);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onResume() {
        // loadMap comes before resume so the map request is issued as soon as the fragment becomes
        // visible.
        mapProvider.loadMap();
        mapProvider.resume();

        updateLastLocation();
        UserButtons.populateButtons(settings.getControls(), getView());

        // The marker is synced to the current service state before the receivers are registered,
        // so later changes arrive by broadcast and none is left unapplied.
        onServiceStateChanged(TrackingService.getServiceState());
        registerReceivers();

        // Both warnings are refreshed because broadcasts sent while paused were not received.
        updateInternetWarning();
        updateTimeWarning();

        super.onResume();
    }

    private void updateLastLocation() {
        Location lastLocation = LocationTracker.getLastLocation();
        if (lastLocation != null) {
            mapProvider.showLocation(lastLocation);
        }
    }

    private void createReceivers() {
        // Fixes arrive as in-process broadcasts carrying the position in the location extra.
        locationReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Location location = intent.getParcelableExtra("location");
                if (mapProvider != null) {
                    mapProvider.showLocation(location);
                }
            }
        };

        serviceStateReceiver = new ServiceStateReceiver();

        controlsReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                UserButtons.populateButtons(intent.getByteArrayExtra("controls"), getView());
            }
        };

        timeCheckReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                updateTimeWarning();
            }
        };

        connectivityReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                updateInternetWarning();
            }
        };
    }

    private void registerReceivers() {
        IntentFilter stateFilter = new IntentFilter(ServiceState.ACTION);
        // These receivers are registered on the activity, so unregisterReceivers must use the same
        // activity.
        getActivity().registerReceiver(serviceStateReceiver, stateFilter);

        IntentFilter controlsFilter = new IntentFilter("com.elralix.xgps.tracker.SERVICE_CONTROLS_CHANGED");
        getActivity().registerReceiver(controlsReceiver, controlsFilter);

        IntentFilter timeCheckFilter = new IntentFilter("com.elralix.xgps.tracker.CHECK_TIME_DIFFERENCE");
        getActivity().registerReceiver(timeCheckReceiver, timeCheckFilter);

        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(getActivity());
        IntentFilter filter = new IntentFilter("com.elralix.xgps.tracker.LOCATION_RECORDED");
        // The location receiver goes through LocalBroadcastManager, so it only hears broadcasts
        // sent inside this app.
        manager.registerReceiver(locationReceiver, filter);

        IntentFilter connFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        getActivity().registerReceiver(connectivityReceiver, connFilter);
    }

    /**
     * Must undo each registration from registerReceivers, with the location receiver removed
     * through the local manager it was added to.
     */
    private void unregisterReceivers() {
        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(getActivity());
        manager.unregisterReceiver(locationReceiver);
        getActivity().unregisterReceiver(connectivityReceiver);
        getActivity().unregisterReceiver(serviceStateReceiver);
        getActivity().unregisterReceiver(controlsReceiver);
        getActivity().unregisterReceiver(timeCheckReceiver);
    }

    private void updateInternetWarning() {
        FragmentActivity activity = getActivity();
        // Returns early when the fragment is detached or its views are already unbound.
        if (activity == null || noInternetWarning == null) {
            return;
        }

        // Shown only if all three hold; for example, with tracking disabled the banner stays
        // hidden even with no network.
        boolean show = settings.isInternetWarningEnabled()
                && settings.isTrackingEnabled()
                && !BaseTrackerService.isNetworkAvailable(activity);

        noInternetWarning.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * Visibility follows the stored mismatch flag, and differentTimeWarning must be bound when
     * this runs.
     */
    private void updateTimeWarning() {
        if (settings.isTimeMismatch()) {
            differentTimeWarning.setVisibility(View.VISIBLE);
        } else {
            differentTimeWarning.setVisibility(View.GONE);
        }
    }

    private void onServiceStateChanged(ServiceState state) {
        // The position marker is shown only while the tracking service reports itself active.
        boolean active = state.isActive();
        if (mapProvider != null) {
            mapProvider.setMarkerVisible(active);
        }
    }

    @Override
    public void onPause() {
        // Mirrors onResume in reverse: the provider pauses, then the receivers stop.
        mapProvider.pause();
        unregisterReceivers();
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mapProvider != null) {
            // The marker is hidden and the provider destroyed before unbind clears the bound
            // views.
            mapProvider.setMarkerVisible(false);
            mapProvider.destroy();
        }
        // Unbinding twice throws, so this must run once per bind made in onCreateView.
        unbinder.unbind();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (mapProvider != null) {
            mapProvider.lowMemory();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (mapProvider != null) {
            // The provider writes its map state here, and onCreateView passes it back to init on
            // recreation.
            mapProvider.saveState(outState);
        }
        super.onSaveInstanceState(outState);
    }

    public CommonMapProvider getMapProvider() {
        return mapProvider;
    }

    /**
     * Each state broadcast updates the marker and also rechecks the internet warning.
     */
    private class ServiceStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            ServiceState state = ServiceState.fromIntent(intent);
            onServiceStateChanged(state);
            updateInternetWarning();
        }
    }
}
