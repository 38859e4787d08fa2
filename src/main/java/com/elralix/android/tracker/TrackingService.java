/*
 * Runs as a foreground service that owns the location tracker, the socket client to the tracking
 * server, the API client and the local store, and ties them together. runWork starts tracking and
 * connects. onConnected sends an InitPacket, then the stored points, a task request and a config
 * call, and onDisconnected schedules a reconnect after 15 s while the service is started. Points
 * reach the server through sendRecords, which runs on each LOCATION_RECORDED local broadcast and
 * after each written batch; an atomic flag keeps one batch in flight. The static instance, set in
 * onCreate and cleared at the end of onDestroy, lets PacketContext and screens reach the running
 * service.
 */
package com.elralix.android.tracker;

import app.Logger;
import app.sync.BaseTrackerService;
import app.sync.DeviceUtils;
import app.sync.JsonMappers;
import app.sync.PacketContext;
import app.sync.Preferences;
import app.sync.Punycode;
import app.sync.ServiceState;
import app.sync.SignalListener;
import app.sync.SyncDatabase;
import app.sync.TrackPoint;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import com.cnaitrack.cnai.tracker.R;
import com.elralix.android.tracker.api.RequestTracker;
import com.elralix.android.tracker.api.call.config.ConfigCall;
import com.elralix.android.tracker.api.call.config.ConfigData;
import com.elralix.android.tracker.api.call.task.TaskListCall;
import com.elralix.android.tracker.api.call.task.TaskListData;
import com.elralix.android.tracker.network.TrackerClient;
import com.elralix.android.tracker.network.packets.ElralixProtocol;
import com.elralix.android.tracker.network.packets.OutgoingPacket;
import com.elralix.android.tracker.network.packets.out.InitPacket;
import com.elralix.android.tracker.network.packets.out.RecordsPacket;
import com.elralix.android.tracker.network.packets.out.SendMessage;
import com.elralix.android.tracker.task.entity.form.FormSubmission;
import com.elralix.android.tracker.tracking.LocationTracker;
import com.fasterxml.jackson.core.JsonProcessingException;

import org.jboss.netty.channel.ChannelFuture;
import org.jboss.netty.channel.ChannelFutureListener;
import org.joda.time.Interval;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The tracking service: records the track, keeps the connection to the tracking server while
 * tracking is on, sends the stored points and carries chat, events and API calls.
 */
public class TrackingService extends BaseTrackerService implements TrackerClient.Listener {

	public static final String SHUTDOWN_ACTION = "com.elralix.xgps.tracker.SHUTDOWN_SERVICE";
	public static final String PENDING_MESSAGE_STATE_CHANGED = "com.elralix.xgps.tracker.PENDING_MESSAGE_STATE_CHANGED";
	private static final String LOCATION_RECORDED = "com.elralix.xgps.tracker.LOCATION_RECORDED";

	private static final int NOTIFICATION_ID = 1;
	/**
	 * A separate id, so the chat notice doesn't replace the service notice.
	 */
	private static final int CHAT_NOTIFICATION_ID = 2;
	/** No other PendingIntent for Main uses it, so a task notice can't replace the chat notice's extras. */
	private static final int CHAT_REQUEST_CODE = 3;
	/**
	 * Delay between a lost connection and the next attempt.
	 */
	private static final long RECONNECT_DELAY_MS = 15_000L;
	/** RecordsPacket writes the count in one byte. */
	private static final int RECORDS_PER_PACKET = 100;

	/**
	 * Volatile, so getInstance and getServiceState on other threads see the value set in onCreate
	 * and the null set in onDestroy.
	 */
	private static volatile TrackingService instance;

	/**
	 * Assigned only in setState, which also broadcasts each change.
	 */
	private volatile ServiceState state = ServiceState.DISABLED;
	private Preferences settings;
	private SyncDatabase syncDatabase;
	private PacketContext packetContext;
	private SignalListener signalListener;
	private LocationTracker locationTracker;
	private RequestTracker apiClient;
	private TrackerClient client;
	/**
	 * True from the first runWork until onDestroy; connect, onDisconnected and the battery
	 * receiver's restart all check it.
	 */
	private volatile boolean started;
	/**
	 * Text of the chat message awaiting confirmation; null when none is pending.
	 */
	private volatile String pendingMessage;
	/**
	 * Null until the first battery broadcast, so that first broadcast always applies a mode.
	 */
	private Boolean plugged;
	/**
	 * Set while a records batch is being written, so only one batch is in flight at a time.
	 */
	private final AtomicBoolean sendingRecords = new AtomicBoolean();

	/**
	 * Posted by onDisconnected; onNetworkAvailable removes it to connect at once.
	 */
	private final Runnable reconnect = new Runnable() {
		@Override
		public void run() {
			connect();
		}
	};

	private final BroadcastReceiver shutdownReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			stopSelf();
		}
	};

	private final BroadcastReceiver locationReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			sendRecords();
		}
	};

	/** The precise profile applies while the device is plugged in. */
	private final BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// EXTRA_PLUGGED is 0 on battery and nonzero on any power source.
			boolean nowPlugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0) != 0;
			// A repeated broadcast with the same plug state is ignored, since battery broadcasts
			// arrive often.
			if (plugged != null && plugged == nowPlugged)
				return;
			plugged = nowPlugged;
			locationTracker.setPreciseMode(nowPlugged);
			// The tracker is restarted only while running, so the new mode takes effect at once;
			// before runWork only the mode is set.
			if (started) {
				locationTracker.stop();
				locationTracker.start();
			}
		}
	};

	public static TrackingService getInstance() {
		return instance;
	}

	public static ServiceState getServiceState() {
		TrackingService service = instance;
		// Returns DISABLED when no service exists, so callers need no null check.
		return service == null ? ServiceState.DISABLED : service.state;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Set before the parts below are built, since PacketContext.getService compares against
		// it.
		instance = this;
		handler = new Handler();
		settings = new Preferences(this);
		syncDatabase = SyncDatabase.getInstance(this);
		packetContext = new PacketContext(this);
		signalListener = new SignalListener(packetContext);
		locationTracker = new LocationTracker(this, syncDatabase);
		apiClient = new RequestTracker(this);
		client = new TrackerClient(packetContext, this);

		registerReceiver(shutdownReceiver, new IntentFilter(SHUTDOWN_ACTION));
		// ACTION_BATTERY_CHANGED is sticky, so registering delivers the current plug state right
		// away and sets the initial mode.
		registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		LocalBroadcastManager.getInstance(this).registerReceiver(locationReceiver, new IntentFilter(LOCATION_RECORDED));
	}

	@Override
	protected void runWork() {
		// Runs on every start, so the foreground notice is posted each time, even when the service
		// is already running.
		startForeground(NOTIFICATION_ID, buildNotification(R.string.serviceNotificationTicker, R.string.serviceStateStandby));
		// Later starts stop here and leave the running tracker and connection alone.
		if (started)
			return;

		started = true;
		settings.setTrackingEnabled(true);
		locationTracker.start();
		setState(ServiceState.STANDBY);
		connect();
	}

	@Override
	public void onDestroy() {
		// Cleared first, so connect and onDisconnected, if either is called during teardown,
		// neither connect nor schedule a reconnect.
		started = false;
		handler.removeCallbacksAndMessages(null);
		unregisterReceiver(shutdownReceiver);
		unregisterReceiver(batteryReceiver);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(locationReceiver);

		locationTracker.stop();
		signalListener.stop();
		client.release();
		apiClient.clear();
		// A message still awaiting confirmation is reported as failed, so listeners stop waiting
		// for it.
		if (pendingMessage != null)
			reportPendingMessageState(false);

		stopForeground(true);
		// DISABLED is broadcast without a notification, since the foreground notice was just
		// removed.
		setState(ServiceState.DISABLED);
		// Cleared last; from then on PacketContext.getService returns null.
		instance = null;
		super.onDestroy();
	}

	private void setState(ServiceState newState) {
		// Setting the same state again does nothing, so no notice or broadcast is repeated.
		if (state == newState)
			return;
		state = newState;
		Logger.debug("Service state: " + newState);
		if (newState != ServiceState.DISABLED)
			showNotification(R.string.serviceNotificationTicker, getStateText(newState));
		// A global broadcast, read back with ServiceState.fromIntent.
		sendBroadcast(newState.toIntent());
	}

	private static int getStateText(ServiceState state) {
		switch (state) {
			case CONNECTING:
				return R.string.serviceStateConnecting;
			case CONNECTED:
				return R.string.serviceStateConnected;
			default:
				return R.string.serviceStateStandby;
		}
	}

	// Connection

	private synchronized void connect() {
		// Skips when not started, already connected or already connecting; the CONNECTING check
		// keeps a queued reconnect and a network callback from opening two connections.
		if (!started || client.isConnected() || state == ServiceState.CONNECTING)
			return;

		setState(ServiceState.CONNECTING);
		// The host goes through Punycode, so a server name with non-ASCII characters can be
		// resolved.
		client.connect(Punycode.toAscii(settings.getServer()), settings.getPort());
	}

	public void onNetworkAvailable() {
		if (started && !client.isConnected()) {
			// A queued delayed reconnect is dropped, so it can't start a second attempt later.
			handler.removeCallbacks(reconnect);
			connect();
		}
	}

	public boolean isConnected() {
		return client != null && client.isConnected();
	}

	@Override
	public void onConnected() {
		setState(ServiceState.CONNECTED);
		// The init packet goes first and carries the numeric device id and the previous account
		// id, each 0 when missing or not a number; stored points, a task sync and a config request
		// follow.
		sendPacket(new InitPacket(this, parseId(DeviceUtils.getDeviceId(this)), parseId(settings.getPreviousAccountId())));
		sendRecords();
		requestTasks();
		apiClient.send(new ConfigCall(), new ConfigData());
	}

	/**
	 * Asks the server for the tasks of the period the settings hold (a full sync).
	 */
	public void requestTasks() {
		Interval range = settings.getTaskDateRange();
		// The period's bounds follow the UTC flag that getTaskDateRange reads.
		apiClient.send(new TaskListCall(range.getStart(), range.getEnd()), new TaskListData(true));
	}

	@Override
	public void onDisconnected() {
		// The flag is released so the next connection can send, whatever became of the batch in
		// flight.
		sendingRecords.set(false);
		// An unconfirmed message can't be confirmed on a new connection, so it fails now.
		if (pendingMessage != null)
			reportPendingMessageState(false);

		if (!started)
			return;

		// Reconnects while tracking is on.
		handler.removeCallbacks(reconnect);
		// Earlier reconnects are removed first so only one is queued; the STANDBY state below
		// clears CONNECTING, so connect doesn't skip that attempt.
		handler.postDelayed(reconnect, RECONNECT_DELAY_MS);
		setState(ServiceState.STANDBY);
	}

	private static long parseId(String id) {
		try {
			// Example: "12345" gives 12345, while null, "" and "abc" all give 0.
			return id == null || id.isEmpty() ? 0 : Long.parseLong(id);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/**
	 * Writes the packet when connected; false when there is no connection.
	 */
	public boolean sendPacket(OutgoingPacket packet) {
		Logger.debug("Sending " + packet.getClass().getSimpleName());
		// client.send returns null when there is no connection, which becomes false here.
		return client.send(packet) != null;
	}

	/**
	 * Sends the stored points in batches; a batch counts as sent once it is written.
	 */
	private void sendRecords() {
		// compareAndSet lets one caller through at a time; the others return and rely on the chain
		// of batches below.
		if (!isConnected() || !sendingRecords.compareAndSet(false, true))
			return;

		// At most 100 of the oldest unsent points, a count that fits the packet's one-byte field.
		final List<TrackPoint> points = syncDatabase.getUnsentPoints(RECORDS_PER_PACKET);
		ChannelFuture future = points.isEmpty() ? null
				: client.send(new RecordsPacket(points.toArray(new TrackPoint[0]), parseId(DeviceUtils.getDeviceId(this))));
		// With nothing to send, or a write that couldn't start, the flag is released at once.
		if (future == null) {
			sendingRecords.set(false);
			return;
		}

		future.addListener(new ChannelFutureListener() {
			@Override
			public void operationComplete(ChannelFuture f) {
				// Marked before the flag is released, so a send from another thread can't repeat them.
				if (f.isSuccess())
					syncDatabase.markSent(points.get(points.size() - 1).getId());
				// A failed write leaves its points unsent; they go out with the next recorded
				// location or the next connection.
				sendingRecords.set(false);
				if (f.isSuccess()) {
					// After a success the next batch is sent, which drains the backlog 100 points
					// at a time.
					sendRecords();
				}
			}
		});
	}

	// Members used by the screens and packets

	public Preferences getSettings() {
		return settings;
	}

	public RequestTracker getApiClient() {
		return apiClient;
	}

	public SignalListener getStatusReporter() {
		return signalListener;
	}

	public LocationTracker getTrackingController() {
		return locationTracker;
	}

	public String getPendingMessage() {
		return pendingMessage;
	}

	public void sendChatMessage(String text) {
		// Set before sending, so a confirmation that arrives quickly finds it.
		pendingMessage = text;
		// A send that isn't written is reported as failed at once.
		if (!sendPacket(new SendMessage(System.currentTimeMillis(), text)))
			reportPendingMessageState(false);
	}

	/**
	 * Ends the pending message: stored on success (by SendConfirm), dropped otherwise.
	 */
	public void reportPendingMessageState(boolean success) {
		// Cleared before the broadcast, so receivers that call getPendingMessage see no message.
		pendingMessage = null;
		Intent intent = new Intent(PENDING_MESSAGE_STATE_CHANGED);
		intent.putExtra("success", success);
		// A global broadcast with a boolean "success" extra.
		sendBroadcast(intent);
	}

	public void showChatNotification(String text) {
		Intent intent = new Intent(this, Main.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("type", "new_chat_message");
		// FLAG_UPDATE_CURRENT makes the PendingIntent with this request code carry the current
		// extras.
		PendingIntent pendingIntent = PendingIntent.getActivity(this, CHAT_REQUEST_CODE, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		showNotification(getString(R.string.chatNotificationTitle), text, CHAT_NOTIFICATION_ID, NotificationCompat.CATEGORY_MESSAGE, pendingIntent);
	}

	public void showNotification(String title, String text, int id, String category, PendingIntent intent) {
		String channelId = "";
		// Notification channels exist from Android O on; on older versions the empty id is
		// ignored.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
			channelId = createNotificationChannel();

		Notification notification = new NotificationCompat.Builder(this, channelId)
				.setSmallIcon(R.drawable.ic_stat_notif)
				.setContentTitle(title)
				.setContentText(text)
				.setTicker(text)
				.setCategory(category)
				.setAutoCancel(true)
				.setContentIntent(intent)
				.build();
		((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).notify(id, notification);
	}

	/**
	 * A user button: the event is recorded as a point and sent with the track.
	 */
	public void processEvent(int code, String title) {
		// A button event carries no extra data.
		locationTracker.recordEvent(code, null);
		showToast(title);
	}

	public void sendStatusChange(Integer statusId) {
		// A null id is sent as the text "null", since String.valueOf turns a null Integer into
		// that text.
		locationTracker.recordEvent(ElralixProtocol.EMPLOYEE_STATUS_CHANGE, String.valueOf(statusId));
	}

	public void sendFormSubmission(FormSubmission submission) {
		try {
			// If serialization fails, the error is logged and no event is recorded.
			locationTracker.recordEvent(ElralixProtocol.TASK_SUBMISSION, JsonMappers.mapper.writeValueAsString(submission));
		} catch (JsonProcessingException e) {
			Logger.error(e);
		}
	}
}
