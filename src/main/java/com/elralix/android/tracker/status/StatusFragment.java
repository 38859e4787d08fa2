/*
 * Lists the statuses stored in Preferences, highlights the selected one, and, only while tracking
 * is active and the listing is employee-controlled, lets a tap set a new status and send it
 * through TrackingService. Broadcast receivers registered in onResume and removed in onPause
 * reload the list when the service or supervisor state changes. They also show or hide a blocking
 * overlay according to the control set.
 */
package com.elralix.android.tracker.status;

import app.sync.StatusFeatureElement;
import app.sync.ParsedElement;
import app.sync.Preferences;
import app.Strings;
import app.sync.UserButtons;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.cnaitrack.cnai.tracker.R;
import com.linearlistview.LinearListView;
import com.elralix.android.commons.entity.status.Status;
import com.elralix.android.tracker.TrackerApplication;
import com.elralix.android.tracker.TrackingService;

import java.util.ArrayList;
import java.util.List;

public class StatusFragment extends Fragment implements LinearListView.OnItemClickListener {

    @BindView(R.id.statusSelector)
    protected LinearListView statusSelector;

    @BindView(R.id.statusHint)
    protected TextView statusHint;

    protected Unbinder unbinder;

    private StatusAdapter statusAdapter;

    private List<Status> statuses = new ArrayList<>();
    private Integer selectedStatusId;
    /**
     * Copied from the stored listing on each refresh and combined with the service state in
     * isEmployeeControlled.
     */
    private boolean employeeControlled = false;
    private Preferences trackerSettings;

    private BroadcastReceiver controlsReceiver;

    /**
     * One receiver instance is registered twice, with the app-local broadcast manager and with the
     * activity, and onPause must unregister it from both.
     */
    private final BroadcastReceiver stateReceiver = new StatusRefreshReceiver();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        trackerSettings = TrackerApplication.getPreferences();

        // Created here rather than in onResume so the same instance can be passed to both
        // registerReceiver and unregisterReceiver.
        controlsReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                updateOverlay(intent.getByteArrayExtra("controls"));
            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = getActivity().getLayoutInflater().inflate(R.layout.fragment_status, container, false);
        // Fills statusSelector and statusHint, so it must run before either field is used below.
        unbinder = ButterKnife.bind(this, v);

        statusAdapter = new StatusAdapter();
        statusSelector.setAdapter(statusAdapter);
        statusSelector.setOnItemClickListener(this);
        // The empty view appears whenever the adapter reports zero statuses, including after
        // refreshStatuses finds no usable bundle.
        statusSelector.setEmptyView(v.findViewById(R.id.statusListEmptyView));
        return v;
    }

    private void updateOverlay(byte[] raw) {

        // The overlay stays hidden when no controls are known or the matching control is present.
        boolean hideOverlay = true;

        if (raw != null) {
            // Once a control set exists, the overlay shows unless one parsed element is a
            // StatusFeatureElement. A set with only other elements therefore blocks the screen.
            hideOverlay = false;
            List<ParsedElement> controls = UserButtons.parseButtons(raw);
            for (ParsedElement parsedControl : controls) {
                if (parsedControl instanceof StatusFeatureElement) {
                    hideOverlay = true;
                    break;
                }
            }
        }

        View v = getView();
        // getView() is null when a broadcast arrives before the view is created or after it is
        // destroyed.
        if (v != null) {
            v.findViewById(R.id.feature_blocked_overlay).setVisibility(hideOverlay ? View.GONE : View.VISIBLE);
        }

    }

    @Override
    public void onResume() {
        super.onResume();

        getActivity().registerReceiver(stateReceiver, new IntentFilter("com.elralix.xgps.tracker.SERVICE_STATE_CHANGED"));
        // Loads the list right away, since a state broadcast sent while paused was missed.
        refreshStatuses();

        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(stateReceiver, new IntentFilter("com.elralix.xgps.tracker.SUPERVISOR_STATUS_CHANGED"));
        getActivity().registerReceiver(controlsReceiver, new IntentFilter("com.elralix.xgps.tracker.SERVICE_CONTROLS_CHANGED"));
        // Applies the stored controls now, because the controls broadcast only reports later
        // changes.
        updateOverlay(trackerSettings.getControls());
    }

    @Override
    public void onPause() {
        super.onPause();

        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(stateReceiver);
        getActivity().unregisterReceiver(stateReceiver);
        getActivity().unregisterReceiver(controlsReceiver);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        statusAdapter = null;
        // Detached before unbind, since unbind sets statusSelector to null.
        statusSelector.setAdapter(null);

        if (unbinder != null) {
            unbinder.unbind();
        }
    }

    private void refreshStatuses() {
        // Refreshes can come from receivers or taps while the view is unbound. This check and the
        // activity check below stop work without a view or a context.
        if (statusSelector == null) {
            return;
        }

        if (getActivity() == null) {
            return;
        }

        // Cleared first so that the early return below leaves an empty list, which lets the empty
        // view appear.
        statuses.clear();

        StatusInfoBundle statusInfoBundle = trackerSettings.getStatusInfoBundle();
        if (statusInfoBundle == null || statusInfoBundle.statuses == null || statusInfoBundle.listing == null || statusInfoBundle.statuses.isEmpty()) {
            statusAdapter.notifyDataSetChanged();
            // INVISIBLE hides the hint but keeps its layout space.
            statusHint.setVisibility(View.INVISIBLE);
            return;
        }

        employeeControlled = statusInfoBundle.listing.employeeControlled;

        statusSelector.setVisibility(View.VISIBLE);
        statuses.addAll(statusInfoBundle.statuses);
        // updateHint needs employeeControlled, which is assigned above.
        updateHint();
        updateSelectedStatus();
    }

    private void updateSelectedStatus() {
        if (getActivity() == null) {
            return;
        }

        selectedStatusId = trackerSettings.getStatusId();

        statusAdapter.notifyDataSetChanged();
    }

    private void updateHint() {
        statusHint.setVisibility(View.VISIBLE);

        if (isEmployeeControlled()) {
            statusHint.setText(R.string.statusHintEmployeeControlled);
            enableSelector();
        } else {
            // When the list is not employee-controlled, the hint tells a stopped service apart
            // from supervisor control, and the selector is disabled in both cases.
            if (!TrackingService.getServiceState().isActive()) {
                statusHint.setText(R.string.statusTrackingStopped);
            } else {
                statusHint.setText(R.string.statusHintSupervisorControlled);
            }
            disableSelector();
        }
    }

    private boolean isEmployeeControlled() {
        // Both conditions are needed. An employee-controlled listing is still locked while
        // tracking is stopped.
        return TrackingService.getServiceState().isActive() && employeeControlled;
    }

    private void disableSelector() {
        statusSelector.setEnabled(false);
    }

    private void enableSelector() {
        statusSelector.setEnabled(true);
    }

    private class StatusRefreshReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            refreshStatuses();
        }
    }

    @Override
    public void onItemClick(LinearListView parent, View view, int position, long id) {
        selectStatus(position);
    }

    public void selectStatus(int position) {
        // A position beyond the list means it changed since it was drawn, so the list is reloaded
        // and nothing is selected.
        if (statuses.size() <= position) {
            refreshStatuses();
            return;
        }

        Status status = statuses.get(position);
        if (selectedStatusId != null && selectedStatusId == status.id) {
            return;
        }

        TrackingService trackingService = TrackingService.getInstance();

        // With no running service, nothing is stored or sent, and the highlight stays as it was.
        if (trackingService == null) {
            return;
        }

        selectedStatusId = status.id;
        // Stores the choice with the current time before sending it to the service.
        trackerSettings.setStatusId(selectedStatusId, System.currentTimeMillis());

        trackingService.sendStatusChange(selectedStatusId);

        Toast.makeText(getContext(), R.string.statusChangeProcessed, Toast.LENGTH_SHORT).show();

        statusAdapter.notifyDataSetChanged();
    }

    public class StatusAdapter extends BaseAdapter {

        private final LayoutInflater inflater;

        public StatusAdapter() {
            inflater = getActivity().getLayoutInflater();
        }

        @Override
        public int getCount() {
            return statuses.size();
        }

        public Status getStatus(int position) {
            return statuses.get(position);
        }

        /**
         * Returning false makes the list ask isEnabled for each row. Every row then gets the same
         * answer from isEmployeeControlled.
         */
        public boolean areAllItemsEnabled() {
            return false;
        }

        public boolean isEnabled(int position) {
            return isEmployeeControlled();
        }

        @Override
        public Object getItem(int position) {
            return getStatus(position);
        }

        @Override
        public long getItemId(int position) {
            // Uses the position as the id, since a status id can't be assumed to fit this
            // contract.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.status_menu_item, parent, false);
            }

            Status status = getStatus(position);

            if (selectedStatusId != null && status.id == selectedStatusId) {
                // Both branches set the flag because a recycled row keeps the activated state of
                // the status it last showed.
                convertView.setActivated(true);
            } else {
                convertView.setActivated(false);
            }

            ((TextView)convertView.findViewById(R.id.statusName)).setText(status.label);

            ImageView colorMarker = convertView.findViewById(R.id.statusColor);
            Drawable drawable = colorMarker.getDrawable();

            // The color marker may be a shape or a gradient drawable, and each type sets its color
            // differently. Any other drawable keeps its own color.
            if (drawable instanceof ShapeDrawable) {
                ((ShapeDrawable)drawable).getPaint().setColor(parseStatusColor(status.color));
            } else if (drawable instanceof GradientDrawable) {
                ((GradientDrawable) drawable).setColor(parseStatusColor(status.color));
            }


            return convertView;
        }
    }

    private static int parseStatusColor(String color) {
        if (Strings.isEmpty(color)) {
            // An empty color gives 0, which is fully transparent. Otherwise a hash is added, so
            // "FF0000" becomes red. Color.parseColor throws IllegalArgumentException for text it
            // can't parse.
            return 0;
        }
        return Color.parseColor("#" + color);
    }
}
