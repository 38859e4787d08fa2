// Stand-in for gotev android-upload-service's UploadNotificationStatusConfig (not served by Maven
// Central): how the notification looks in one upload status.
package net.gotev.uploadservice;

import android.app.PendingIntent;

import java.util.ArrayList;

public class UploadNotificationStatusConfig {
	public String title;
	public String message;
	public PendingIntent clickIntent;
	/**
	 * Whether a tap on the notification removes it.
	 */
	public boolean clearOnAction;
	public ArrayList<UploadNotificationAction> actions = new ArrayList<>();

	UploadNotificationStatusConfig(String message) {
		this.message = message;
	}
}
