/*
 * Detail screen for one task. It loads the task by taskId and fills labels for status, period,
 * address, distance, description, external id, timing limits and an attached form, then draws the
 * task's area as a circle on an embedded map. Results arrive through call on the main thread and
 * go to setTask, which populates the views and registers for map readiness; onMapReady then draws
 * the area via showArea, and focusArea centres the map on it. Taps on the address, the form button
 * and the direction icon refocus the map, open the task form, or start navigation.
 */
package com.elralix.android.tracker.task;

import app.sync.DurationFormatter;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.res.ResourcesCompat;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.URLSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.cnaitrack.cnai.tracker.R;
import com.elralix.android.commons.map.MapCircle;
import com.elralix.android.commons.map.MapController;
import com.elralix.android.tracker.map.MapFragment;
import com.elralix.android.tracker.task.entity.TaskEntry;
import com.elralix.android.tracker.task.entity.TaskFilterType;
import com.elralix.android.tracker.task.entity.TaskLocation;
import com.elralix.android.tracker.task.form.TaskFormActivity;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.MessageFormat;
import java.util.List;
import java.util.Locale;

import org.joda.time.Period;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class TaskDetailsActivity extends TaskActivity implements Action1, MapController.MapReadyListener {
	/**
	 * Locale.US symbols keep a dot as the decimal separator in the navigation URI whatever the
	 * device locale. At least one and at most six fraction digits are written, and a zero integer
	 * part is dropped: 52.1234567 gives 52.123457, 13.0 gives 13.0, and 0.5 gives .5.
	 */
	static final DecimalFormat coordinateFormat = new DecimalFormat("#.0#####", DecimalFormatSymbols.getInstance(Locale.US));

	@BindView(R.id.taskName) protected TextView taskName;
	@BindView(R.id.taskDescription) protected TextView taskDescription;
	@BindView(R.id.taskStatus) protected TextView taskStatus;
	@BindView(R.id.taskStatusIcon) protected ImageView taskStatusIcon;
	@BindView(R.id.textViewDistance) protected TextView taskDistance;
	@BindView(R.id.distanceLayout) protected RelativeLayout taskDistanceLayout;
	@BindView(R.id.taskAddress) protected TextView taskAddress;
	@BindView(R.id.directionIcon) protected ImageView directionIcon;
	@BindView(R.id.descriptionContainer) protected ViewGroup descriptionContainer;
	@BindView(R.id.taskExternalId) protected TextView taskExternalId;
	@BindView(R.id.taskStayDuration) protected TextView taskStayDuration;
	@BindView(R.id.taskMinStayDuration) protected TextView taskMinStayDuration;
	@BindView(R.id.taskMaxDelay) protected TextView taskMaxDelay;
	@BindView(R.id.formContainer) protected View formContainer;
	@BindView(R.id.descriptionIcon) protected View descriptionIcon;
	@BindView(R.id.formLabel) protected TextView formLabel;
	@BindView(R.id.formStatus) protected TextView formStatus;
	@BindView(R.id.taskPeriod) protected TextView taskPeriod;
	/**
	 * Stays null until the first result arrives; the click handlers check it before use.
	 */
	protected TaskEntry task;
	/**
	 * Used to post map focusing to the main thread; onDestroy removes anything still queued.
	 */
	protected Handler handler;
	private MapFragment mapFragment;
	/**
	 * The task-area circle is created on the first showArea call with a ready map and is only
	 * moved after that.
	 */
	private MapCircle areaMarker = null;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		handler = new Handler();
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_task_details);
		ButterKnife.bind(this);
		final Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.mapFragment);
		// If no MapFragment has that id, mapFragment stays null and every map-related method
		// returns early.
		if (fragment != null && fragment instanceof MapFragment) {
			this.mapFragment = (MapFragment) fragment;
		} else {
			return;
		}
	}

	 @Override
	protected void onDestroy() {
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	@OnClick(R.id.taskAddress) public void onAddressClick() {
		focusArea();
	}
	
	@OnClick(R.id.formButton) public void onFormClick() {
		if (task == null) return;
		Intent intent = new Intent(this, TaskFormActivity.class);
		intent.putExtra("taskId", task.id);
		startActivity(intent);
	}
	
	@OnClick(R.id.directionIcon) public void onDirectionsClick() {
		if (task == null) return;
		// The task coordinates become the query, so 52.5 and 13.4 give q=52.5,13.4.
		Uri uri = Uri.parse("google.navigation:q=" + coordinateFormat.format(task.location.lat) + "," + coordinateFormat.format(task.location.lng));
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		// Asks the package manager which activities can handle the intent; if there are none, a
		// toast is shown instead of starting it.
		List<ResolveInfo> activities = getPackageManager().queryIntentActivities(intent, 0);
		boolean isIntentSafe = activities.size() > 0;
		if (isIntentSafe)
			startActivity(intent);
		else
			Toast.makeText(this, getString(R.string.noNavigationActivity), Toast.LENGTH_SHORT).show();
	}

	@Override protected Subscription createSubscription() {
		return taskDao.getTask(taskId)
			.subscribeOn(Schedulers.io())
			.observeOn(AndroidSchedulers.mainThread())
			.subscribe(this);
	}
	
	@Override public void call(Object arg) {
		setTask((TaskEntry) arg);
	}

	public void setTask(TaskEntry task) {
		this.task = task;
		// A null result shows the not-found state and leaves the views as they were.
		if (task == null) {
			showTaskNotFound();
			return;
		}

		populateViews();

		if (mapFragment == null) return;
		final MapController mapController = mapFragment.getMapProvider();
		if (mapController != null) {
			// The area is drawn later, through onMapReady, which calls showArea.
			mapController.addOnMapReadyListener(this);
		}
	}

	private void showArea() {
		if (mapFragment == null) return;
		final MapController mapController = mapFragment.getMapProvider();
		// Returns quietly while the map is not ready; onMapReady reaches this method again.
		if (!mapController.isReady()) return;

		TaskLocation loc = task.location;
		// Later calls only move the existing circle; the radius, icon and label set at creation
		// stay the same.
		if (areaMarker != null) {
			areaMarker.setCenter(loc.lat, loc.lng);
		} else {
			// loc.radius.intValue() drops any fractional part of the radius.
			areaMarker = mapController.addCircle(
					loc.lat,
					loc.lng,
					loc.radius.intValue(),
					ResourcesCompat.getDrawable(getResources(), R.drawable.place_pin, null),
					ContextCompat.getColor(this, R.color.task_area),
					task.label,
					null
			);

			// Focusing happens only when the circle is first created; later moves do not refocus.
			focusArea();
		}
	}

	private void focusArea() {
		if (mapFragment == null || areaMarker == null) return;
		final MapController mapController = mapFragment.getMapProvider();
		if (mapController == null || !mapController.isReady()) return;

		// Focusing is posted instead of run directly, and the marker is read again when the
		// runnable executes.
		handler.post(new Runnable() {
			@Override public void run() {
				if (TaskDetailsActivity.this.areaMarker != null)
					mapController.focusOn(TaskDetailsActivity.this.areaMarker);
			}
		});

	}

	private void populateViews() {
		taskName.setText(task.label);
		taskStatusIcon.setImageResource(task.status.getIconId());
		taskStatus.setText(getString(task.status.getStringRes()));
		taskStatus.setTextColor(ContextCompat.getColor(this, task.status.getColorId()));

		taskPeriod.setText(task.formatPeriod(this));

		taskAddress.setText(task.location.address);

		// location is the TaskActivity field; while it is null the distance row is hidden.
		if (location != null) {
			taskDistanceLayout.setVisibility(View.VISIBLE);
			taskDistance.setText(task.formatDistance(this, location));

			// The provider name is only a label; this Location just carries the target coordinates
			// for bearingTo.
			Location targetLocation = new Location("dummy");
			targetLocation.setLatitude(task.location.lat);
			targetLocation.setLongitude(task.location.lng);

			// bearingTo gives degrees east of true north, from -180 to 180, from the current
			// position to the task, and the arrow icon is rotated by that angle.
			directionIcon.setRotation(location.bearingTo(targetLocation));
		} else {
			taskDistanceLayout.setVisibility(View.GONE);
		}

		if (hasNoDescription()) {
			taskDescription.setVisibility(View.GONE);
		} else {
			taskDescription.setText(task.description);
			taskDescription.setVisibility(View.VISIBLE);
		}

		if (hasNoExternalId()) {
			taskExternalId.setVisibility(View.GONE);
		} else {
			taskExternalId.setVisibility(View.VISIBLE);
			taskExternalId.setText(formatString(R.string.taskExternalIdTemplate, task.externalId));
		}

		// The container is hidden only when both the description and the external id are missing;
		// if either one exists, both the icon and the container are shown.
		if (hasNoDescription() && hasNoExternalId()) {
			descriptionContainer.setVisibility(View.GONE);
		} else {
			descriptionIcon.setVisibility(View.VISIBLE);
			descriptionContainer.setVisibility(View.VISIBLE);
		}

		// Zero or negative values hide the line. Positive values are minutes, so 90 is shown as 1
		// hour 30 minutes through formatDuration.
		if (task.maxDelay <= 0) {
			taskMaxDelay.setVisibility(View.GONE);
		} else {
			taskMaxDelay.setText(formatString(R.string.taskMaxDelayTemplate, formatDuration(task.maxDelay)));
			taskMaxDelay.setVisibility(View.VISIBLE);
		}

		if (task.minStayDuration <= 0) {
			taskMinStayDuration.setVisibility(View.GONE);
		} else {
			taskMinStayDuration.setText(formatString(R.string.taskMinStayDurationTemplate, formatDuration(task.minStayDuration)));
			taskMinStayDuration.setVisibility(View.VISIBLE);
		}

		// Stay duration is in seconds. It is hidden when missing or not positive, or when the
		// status is one of FINISHED_STATUSES.
		if (task.stayDuration == null || task.stayDuration <= 0 || TaskFilterType.FINISHED_STATUSES.contains(task.status)) {
			taskStayDuration.setVisibility(View.GONE);
		} else {
			// normalizedStandard splits the seconds into larger units, so 3725 becomes 1 hour, 2
			// minutes, 5 seconds. The flag passed to DurationFormatter tells whether a seconds
			// part remains: true here, but false for 3720.
			final Period span = Period.seconds(task.stayDuration.intValue()).normalizedStandard();
			taskStayDuration.setVisibility(View.VISIBLE);
			taskStayDuration.setText(formatString(R.string.taskStayDurationTemplate, DurationFormatter.format(this, span, span.getSeconds() != 0)));
		}

		if (task.form != null) {
			formContainer.setVisibility(View.VISIBLE);
			formLabel.setText(task.form.getLabel());
			linkify(formLabel);
			// Any non-null submitted value counts as submitted, which picks both the colour and
			// the text.
			final boolean wasSubmitted = task.form.getSubmitted() != null;
			final int textColor = wasSubmitted ? R.color.form_submitted : R.color.form_not_submitted;
			formStatus.setTextColor(ContextCompat.getColor(this, textColor));
			final int textId = wasSubmitted ? R.string.formStatusSubmitted : R.string.formStatusNotSubmitted;
			formStatus.setText(getString(textId));
		} else {
			formContainer.setVisibility(View.GONE);
		}
	}

	private boolean hasNoExternalId() {
		// A null task counts as having no external id.
		return task == null || TextUtils.isEmpty(task.externalId);
	}

	private boolean hasNoDescription() {
		// A null task counts as having no description.
		return task == null || TextUtils.isEmpty(task.description);
	}

	private CharSequence formatDuration(int duration) {
		// Input is in minutes, and the seconds flag is always false here.
		return DurationFormatter.format(this, Period.minutes(duration).normalizedStandard(), false);
	}

	private String formatString(int template, Object... args) {
		// MessageFormat fills placeholders such as {0} in the template with args in order.
		return MessageFormat.format(getString(template), args);
	}

	@Override public void onMapReady() {
		showArea();
	}

	public static void linkify(TextView textView) {
		SpannableStringBuilder linkSpanBuilder = new SpannableStringBuilder();
		linkSpanBuilder.append(textView.getText());
		// The span covers the whole text, so the label renders as one link whose URL is "#".
		linkSpanBuilder.setSpan(new URLSpan("#"), 0, linkSpanBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		textView.setText(linkSpanBuilder, TextView.BufferType.SPANNABLE);
	}

}
