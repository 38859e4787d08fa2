// Stand-in for gotev android-upload-service's UploadService (not served by Maven Central): holds the
// broadcast namespace and the running uploads, so that an upload can be stopped by its id.
package net.gotev.uploadservice;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class UploadService {
	/**
	 * Prefix of the status broadcast action; the app sets it at start.
	 */
	public static String NAMESPACE = "net.gotev";

	private static final Map<String, UploadTask> uploads = new ConcurrentHashMap<>();

	static String getActionBroadcast() {
		return NAMESPACE + ".uploadservice.broadcast.status";
	}

	static void start(UploadTask task) {
		uploads.put(task.uploadId, task);
		Thread thread = new Thread(task, "upload-" + task.uploadId);
		thread.setDaemon(true);
		thread.start();
	}

	static void finished(UploadTask task) {
		uploads.remove(task.uploadId, task);
	}

	/**
	 * Cancels the running upload with this id; the cancelled status is broadcast.
	 */
	public static void stopUpload(String uploadId) {
		UploadTask task = uploads.get(uploadId);
		if (task != null) {
			task.cancel();
		}
	}
}
