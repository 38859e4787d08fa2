// Stand-in for gotev android-upload-service's UploadNotificationConfig (not served by Maven
// Central): the notification settings of one upload, per status.
package net.gotev.uploadservice;

import android.app.PendingIntent;

public class UploadNotificationConfig {
	private final UploadNotificationStatusConfig progress = new UploadNotificationStatusConfig("Uploading");
	private final UploadNotificationStatusConfig completed = new UploadNotificationStatusConfig("Upload completed");
	private final UploadNotificationStatusConfig error = new UploadNotificationStatusConfig("Upload failed");
	private final UploadNotificationStatusConfig cancelled = new UploadNotificationStatusConfig("Upload cancelled");
	private boolean ringToneEnabled = true;

	public UploadNotificationConfig setTitleForAllStatuses(String title) {
		progress.title = title;
		completed.title = title;
		error.title = title;
		cancelled.title = title;
		return this;
	}

	public UploadNotificationConfig setRingToneEnabled(Boolean enabled) {
		ringToneEnabled = enabled;
		return this;
	}

	public UploadNotificationConfig setClickIntentForAllStatuses(PendingIntent clickIntent) {
		progress.clickIntent = clickIntent;
		completed.clickIntent = clickIntent;
		error.clickIntent = clickIntent;
		cancelled.clickIntent = clickIntent;
		return this;
	}

	public boolean isRingToneEnabled() {
		return ringToneEnabled;
	}

	public UploadNotificationStatusConfig getProgress() {
		return progress;
	}

	public UploadNotificationStatusConfig getCompleted() {
		return completed;
	}

	public UploadNotificationStatusConfig getError() {
		return error;
	}

	public UploadNotificationStatusConfig getCancelled() {
		return cancelled;
	}
}
