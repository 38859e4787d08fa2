/*
 * Listens for upload-service broadcasts and writes each upload's outcome into the task DAO. A
 * custom cancel action is handled first by stopping the upload and removing its record; every
 * other intent goes to the library receiver, which dispatches to the on-callbacks. Completion
 * stores SUCCESS, cancellation FAILURE, progress only logs, and an error stores FAILURE or ERROR
 * depending on the HTTP status. The DAO needs a task id, which is parsed from the upload id.
 */
package com.elralix.android.tracker.task.form

import android.content.Context
import android.content.Intent
import android.util.Log

import com.elralix.android.tracker.TrackerApplication
import com.elralix.android.tracker.task.entity.file.UploadState

import app.Logger

import net.gotev.uploadservice.ServerResponse
import net.gotev.uploadservice.UploadInfo
import net.gotev.uploadservice.UploadService
import net.gotev.uploadservice.UploadServiceBroadcastReceiver

class FileUploadBroadcastReceiver : UploadServiceBroadcastReceiver() {

    override fun onReceive(context: Context?, intent: Intent?) {
        if (intent!=null && "com.elralix.xgps.tracker.UPLOAD_CANCELED" == intent.action) {
            val uploadId = intent.getStringExtra("EXTRAS_UPLOAD_ID")
            // Falls back to 0 when the intent carries no task id.
            val taskId = intent.getIntExtra("EXTRAS_TASK_ID", 0)
            cancelUpload(uploadId!!)
            TrackerApplication.getTaskDao().removeUpload(taskId, uploadId, null)
        } else {
            // A null intent also goes to the library receiver.
            super.onReceive(context, intent)
        }

    }

    override fun onCompleted(context: Context, uploadInfo: UploadInfo, serverResponse: ServerResponse) {
        Logger.info(">>>Completed upload " + uploadInfo.uploadId + " " + uploadInfo.numberOfRetries + " " + serverResponse)
        updateUploadState(uploadInfo.uploadId, UploadState.SUCCESS)
    }

    override fun onCancelled(context: Context, uploadInfo: UploadInfo) {
        Logger.info(">>>Cancelled upload " + uploadInfo.uploadId + " " + uploadInfo.numberOfRetries)
        updateUploadState(uploadInfo.uploadId, UploadState.FAILURE)
    }

    override fun onProgress(context: Context, uploadInfo: UploadInfo) {
        Logger.info(">>>Progress upload " + uploadInfo.uploadId + " " + uploadInfo.numberOfRetries)
    }

    /**
     * For example, 404 gives 404 / 100 = 4 and FAILURE; 503 gives 5 and ERROR; with no response at
     * all the chain yields null, so ERROR.
     */
    override fun onError(context: Context, uploadInfo: UploadInfo, response: ServerResponse?, e: Exception?) {
        Logger.error(">>>Error on upload " + uploadInfo.uploadId + ", retries: " + uploadInfo.numberOfRetries +
                ", error_code: " + response?.httpCode + ", server_response: " + response?.bodyAsString +
                ", exception: " + e?.also { it.printStackTrace() }
        )

        // 4xx responses fail for good, anything else is shown as retryable
        updateUploadState(uploadInfo.uploadId,
            response?.httpCode?.div(100)?.takeIf { it == 4 }?.let { UploadState.FAILURE } ?: UploadState.ERROR)
    }

    /**
     * For "12:abc", split with limit 2 gives ["12", "abc"], so task id 12. An id without a colon
     * is parsed whole, and a non-numeric prefix makes toInt throw NumberFormatException.
     */
    private fun updateUploadState(uploadId: String, state: UploadState) {
        // upload ids start with the task id followed by ':'
        TrackerApplication.getTaskDao()
            .setUploadState(uploadId.split(':', limit = 2)[0].toInt(), uploadId, state)
    }

    private fun cancelUpload(uploadId: String) {
        Log.d("CANCEL_UPLOAD", "User requested cancellation of upload with ID: " + uploadId)
        UploadService.stopUpload(uploadId)
    }

}
