// Stand-in for gotev android-upload-service's MultipartUploadRequest (not served by Maven Central):
// collects the URL, form parameters and one file part, and starts the multipart POST on a
// background thread.
package net.gotev.uploadservice;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class MultipartUploadRequest {
	private final Context context;
	private final String uploadId;
	private final String serverUrl;
	private final List<String[]> parameters = new ArrayList<>();
	private String filePath;
	private String fileParameterName;
	private UploadNotificationConfig notificationConfig;

	public MultipartUploadRequest(Context context, String uploadId, String serverUrl) {
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		this.uploadId = uploadId;
		this.serverUrl = serverUrl;
	}

	public MultipartUploadRequest addFileToUpload(String path, String parameterName) {
		this.filePath = path;
		this.fileParameterName = parameterName;
		return this;
	}

	public MultipartUploadRequest addParameter(String name, String value) {
		parameters.add(new String[]{name, value});
		return this;
	}

	public MultipartUploadRequest setNotificationConfig(UploadNotificationConfig config) {
		this.notificationConfig = config;
		return this;
	}

	/**
	 * Starts the upload and returns its id.
	 */
	public String startUpload() {
		UploadService.start(new UploadTask(context, uploadId, serverUrl, parameters, filePath, fileParameterName,
				notificationConfig));
		return uploadId;
	}
}
