package app.sync;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.widget.Toast;

import com.cnaitrack.cnai.tracker.R;
import com.elralix.android.tracker.Main;

/**
 * Base service with notification and toast helpers
 */
public abstract class BaseTrackerService extends Service {

	protected Handler handler;

	/**
	 * Whether has an active internet connection
	 */
	public static boolean isNetworkAvailable(Context context) {
		// False when there is no active network; true only if it is connected and its detailed
		// state is CONNECTED.
		boolean connected = false;
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		if (networkInfo != null) {
			connected = networkInfo.isConnected() && networkInfo.getDetailedState() == NetworkInfo.DetailedState.CONNECTED;
		}

		return connected;
	}

	protected void showNotification(int titleResourceId, int messageResourceId) {
		Notification notification = buildNotification(titleResourceId, messageResourceId);
		NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// The fixed id 1 means each call replaces this service's previous notification.
		notificationManager.notify(1, notification);
	}

	/**
	 * Creates the channel only on the first call; later calls just return the id.
	 * buildNotification calls this only on Android O and later.
	 */
	protected String createNotificationChannel() {
		NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

		String id = "1_SERVICE_CHANNEL";
		if (notificationManager.getNotificationChannel(id) == null) {
			CharSequence name = getString(R.string.channelNameService);
			int importance = NotificationManager.IMPORTANCE_LOW;
			NotificationChannel channel = new NotificationChannel(id, name, importance);
			channel.enableLights(false);
			channel.setShowBadge(false);
			notificationManager.createNotificationChannel(channel);
		}
		return id;
	}

	protected Notification buildNotification(int titleResourceId, int messageResourceId) {
		Intent contentIntent = new Intent(this, Main.class);
		contentIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		contentIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		// Channels do not exist below Android O, so the empty id is passed there.
		String channelId = "";
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			channelId = createNotificationChannel();
		}

		// Request code 1 with FLAG_UPDATE_CURRENT reuses one PendingIntent and refreshes its
		// intent.
		NotificationCompat.Builder builder = new NotificationCompat.Builder(this, channelId)
				.setSmallIcon(R.drawable.ic_stat_notif)
				.setTicker(getString(titleResourceId))
				.setCategory("service")
				.setContentTitle(getString(R.string.app_name))
				.setContentText(getString(messageResourceId))
				.setContentIntent(PendingIntent.getActivity(this, 1, contentIntent, PendingIntent.FLAG_UPDATE_CURRENT));

		return builder.build();
	}

	protected void showToast(final int textResourceId) {
		// Toasts are posted through handler; while handler is null they are silently dropped.
		if (handler != null) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(BaseTrackerService.this, textResourceId, Toast.LENGTH_SHORT).show();
				}
			});
		}
	}

	protected void showToast(final String message) {
		if (handler != null) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(BaseTrackerService.this, message, Toast.LENGTH_SHORT).show();
				}
			});
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// runWork runs on every start command, so it has to cope with repeated calls.
		runWork();

		// START_STICKY asks the system to recreate the service after it is killed.
		return START_STICKY;
	}

	protected abstract void runWork();

	@Override
	public IBinder onBind(Intent intent) {
		// Binding is not supported.
		return null;
	}
}
