// Stand-in for gotev android-upload-service's multipart upload task (not served by Maven Central):
// a multipart/form-data POST of the parameters, then the file part, with status broadcasts and a
// notification per status.
package net.gotev.uploadservice;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.util.Log;
import android.webkit.MimeTypeMap;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.List;

class UploadTask implements Runnable {
	static final String STATUS_IN_PROGRESS = "in_progress";
	static final String STATUS_COMPLETED = "completed";
	static final String STATUS_ERROR = "error";
	static final String STATUS_CANCELLED = "cancelled";

	static final String EXTRA_STATUS = "uploadStatus";
	static final String EXTRA_UPLOAD_ID = "uploadId";
	static final String EXTRA_RETRIES = "uploadRetries";
	static final String EXTRA_HTTP_CODE = "uploadHttpCode";
	static final String EXTRA_BODY = "uploadBody";
	static final String EXTRA_EXCEPTION = "uploadException";

	private static final String CHANNEL_ID = "UploadService";
	private static final Charset UTF8 = Charset.forName("UTF-8");

	private final Context context;
	final String uploadId;
	private final String serverUrl;
	private final List<String[]> parameters;
	private final String filePath;
	private final String fileParameterName;
	private final UploadNotificationConfig notificationConfig;

	private volatile boolean cancelled;
	private volatile HttpURLConnection connection;

	UploadTask(Context context, String uploadId, String serverUrl, List<String[]> parameters, String filePath,
			String fileParameterName, UploadNotificationConfig notificationConfig) {
		this.context = context;
		this.uploadId = uploadId;
		this.serverUrl = serverUrl;
		this.parameters = parameters;
		this.filePath = filePath;
		this.fileParameterName = fileParameterName;
		this.notificationConfig = notificationConfig;
	}

	void cancel() {
		cancelled = true;
		HttpURLConnection c = connection;
		if (c != null) {
			c.disconnect();
		}
	}

	@Override
	public void run() {
		try {
			broadcast(STATUS_IN_PROGRESS, null, null);
			ServerResponse response = upload();
			if (cancelled) {
				broadcast(STATUS_CANCELLED, null, null);
			} else if (response.getHttpCode() >= 200 && response.getHttpCode() < 400) {
				broadcast(STATUS_COMPLETED, response, null);
			} else {
				broadcast(STATUS_ERROR, response, null);
			}
		} catch (Exception e) {
			if (cancelled) {
				broadcast(STATUS_CANCELLED, null, null);
			} else {
				Log.w("UploadService", "Upload " + uploadId + " failed", e);
				broadcast(STATUS_ERROR, null, e);
			}
		} finally {
			UploadService.finished(this);
		}
	}

	private ServerResponse upload() throws IOException {
		File file = new File(filePath);
		String boundary = "-------UploadService" + System.nanoTime();
		byte[] head = partHeaders(boundary, file);
		byte[] tail = ("\r\n--" + boundary + "--\r\n").getBytes(UTF8);
		long total = head.length + file.length() + tail.length;

		HttpURLConnection c = (HttpURLConnection) new URL(serverUrl).openConnection();
		connection = c;
		if (cancelled) {
			throw new IOException("cancelled");
		}
		c.setDoOutput(true);
		c.setRequestMethod("POST");
		c.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		c.setFixedLengthStreamingMode(total);

		OutputStream out = c.getOutputStream();
		out.write(head);
		InputStream in = new FileInputStream(file);
		try {
			byte[] buffer = new byte[8192];
			long sent = head.length;
			long lastBroadcast = 0;
			int n;
			while ((n = in.read(buffer)) != -1) {
				if (cancelled) {
					throw new IOException("cancelled");
				}
				out.write(buffer, 0, n);
				sent += n;
				long now = System.currentTimeMillis();
				if (now - lastBroadcast > 500) {
					lastBroadcast = now;
					showNotification(STATUS_IN_PROGRESS, (int) (sent * 100 / total));
				}
			}
		} finally {
			in.close();
		}
		out.write(tail);
		out.close();

		int code = c.getResponseCode();
		InputStream body = code >= 400 ? c.getErrorStream() : c.getInputStream();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		if (body != null) {
			byte[] buffer = new byte[4096];
			int n;
			while ((n = body.read(buffer)) != -1) {
				bytes.write(buffer, 0, n);
			}
			body.close();
		}
		c.disconnect();
		return new ServerResponse(code, bytes.toByteArray());
	}

	/**
	 * Every parameter as a text part, then the headers of the file part.
	 */
	private byte[] partHeaders(String boundary, File file) {
		StringBuilder sb = new StringBuilder();
		for (String[] parameter : parameters) {
			sb.append("--").append(boundary).append("\r\n")
					.append("Content-Disposition: form-data; name=\"").append(parameter[0]).append("\"\r\n\r\n")
					.append(parameter[1]).append("\r\n");
		}
		String extension = MimeTypeMap.getFileExtensionFromUrl(file.getName());
		String contentType = extension == null ? null
				: MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase());
		sb.append("--").append(boundary).append("\r\n")
				.append("Content-Disposition: form-data; name=\"").append(fileParameterName)
				.append("\"; filename=\"").append(file.getName()).append("\"\r\n")
				.append("Content-Type: ").append(contentType != null ? contentType : "application/octet-stream")
				.append("\r\n\r\n");
		return sb.toString().getBytes(UTF8);
	}

	private void broadcast(String status, ServerResponse response, Exception exception) {
		Intent intent = new Intent(UploadService.getActionBroadcast());
		intent.setPackage(context.getPackageName());
		intent.putExtra(EXTRA_STATUS, status);
		intent.putExtra(EXTRA_UPLOAD_ID, uploadId);
		intent.putExtra(EXTRA_RETRIES, 0);
		if (response != null) {
			intent.putExtra(EXTRA_HTTP_CODE, response.getHttpCode());
			intent.putExtra(EXTRA_BODY, response.getBodyAsString().getBytes(UTF8));
		}
		if (exception != null) {
			intent.putExtra(EXTRA_EXCEPTION, exception);
		}
		context.sendBroadcast(intent);
		showNotification(status, 0);
	}

	private void showNotification(String status, int percent) {
		if (notificationConfig == null) {
			return;
		}
		UploadNotificationStatusConfig config;
		int icon;
		if (STATUS_IN_PROGRESS.equals(status)) {
			config = notificationConfig.getProgress();
			icon = android.R.drawable.stat_sys_upload;
		} else if (STATUS_COMPLETED.equals(status)) {
			config = notificationConfig.getCompleted();
			icon = android.R.drawable.stat_sys_upload_done;
		} else if (STATUS_ERROR.equals(status)) {
			config = notificationConfig.getError();
			icon = android.R.drawable.stat_notify_error;
		} else {
			config = notificationConfig.getCancelled();
			icon = android.R.drawable.stat_notify_error;
		}
		if (Build.VERSION.SDK_INT >= 26) {
			NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Uploads",
					NotificationManager.IMPORTANCE_LOW));
		}
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
				.setSmallIcon(icon)
				.setContentTitle(config.title)
				.setContentText(config.message)
				.setContentIntent(config.clickIntent)
				.setAutoCancel(config.clearOnAction);
		if (STATUS_IN_PROGRESS.equals(status)) {
			builder.setOngoing(true).setOnlyAlertOnce(true).setProgress(100, percent, false);
		} else if (notificationConfig.isRingToneEnabled()) {
			builder.setDefaults(NotificationCompat.DEFAULT_SOUND);
		}
		for (UploadNotificationAction action : config.actions) {
			if (STATUS_IN_PROGRESS.equals(status)) {
				builder.addAction(action.icon, action.title, action.actionIntent);
			}
		}
		NotificationManagerCompat.from(context).notify(uploadId.hashCode(), builder.build());
	}
}
