// Stand-in for gotev android-upload-service's UploadServiceBroadcastReceiver (not served by Maven
// Central): turns the upload status broadcast into onProgress / onCompleted / onError /
// onCancelled calls.
package net.gotev.uploadservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class UploadServiceBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent == null || !UploadService.getActionBroadcast().equals(intent.getAction())) {
			return;
		}
		String status = intent.getStringExtra(UploadTask.EXTRA_STATUS);
		UploadInfo info = new UploadInfo(intent.getStringExtra(UploadTask.EXTRA_UPLOAD_ID),
				intent.getIntExtra(UploadTask.EXTRA_RETRIES, 0));
		ServerResponse response = intent.hasExtra(UploadTask.EXTRA_HTTP_CODE)
				? new ServerResponse(intent.getIntExtra(UploadTask.EXTRA_HTTP_CODE, 0),
				intent.getByteArrayExtra(UploadTask.EXTRA_BODY))
				: null;
		if (UploadTask.STATUS_IN_PROGRESS.equals(status)) {
			onProgress(context, info);
		} else if (UploadTask.STATUS_COMPLETED.equals(status)) {
			onCompleted(context, info, response);
		} else if (UploadTask.STATUS_ERROR.equals(status)) {
			onError(context, info, response, (Exception) intent.getSerializableExtra(UploadTask.EXTRA_EXCEPTION));
		} else if (UploadTask.STATUS_CANCELLED.equals(status)) {
			onCancelled(context, info);
		}
	}

	public void onProgress(Context context, UploadInfo uploadInfo) {
	}

	public void onError(Context context, UploadInfo uploadInfo, ServerResponse serverResponse, Exception exception) {
	}

	public void onCompleted(Context context, UploadInfo uploadInfo, ServerResponse serverResponse) {
	}

	public void onCancelled(Context context, UploadInfo uploadInfo) {
	}
}
