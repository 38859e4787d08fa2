/*
 * Fetches a URL on a background thread and hands the body to the application's setServiceConfig on
 * the main thread. A non-200 status, an I/O or runtime failure, or cancellation all hand over ""
 * instead. Only the first URL given to execute is read.
 */
package app;

import android.os.AsyncTask;

import com.elralix.android.tracker.TrackerApplication;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the service config JSON and hands it to the application: the body on success, "" on
 * any failure, so the application's check always ends.
 */
public class MigrationCheckTask extends AsyncTask<String, Void, String> {
	private final TrackerApplication app;

	public MigrationCheckTask(TrackerApplication app) {
		this.app = app;
	}

	@Override
	protected String doInBackground(String... urls) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(urls[0]).openConnection();
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(15000);
			// Any status other than 200 returns "" without reading the body.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return "";
			}
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			// Copies the body in 4096-byte chunks until read returns no more bytes, then decodes
			// it as UTF-8.
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			in.close();
			return out.toString("UTF-8");
		} catch (IOException | RuntimeException e) {
			Logger.warn("Service config check failed: " + e);
			return "";
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	@Override
	protected void onPostExecute(String json) {
		app.setServiceConfig(json != null ? json : "");
	}

	@Override
	protected void onCancelled(String json) {
		app.setServiceConfig("");
	}
}
