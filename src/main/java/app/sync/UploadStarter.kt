/*
 * Builds and starts a multipart upload of one local file for a task through the gotev upload
 * service, and returns the upload id that the service reports. The id joins the task id and the
 * file id. The same id names the request and seeds the request code of the cancel broadcast, so
 * each notification's cancel button points at its own upload. The credentials supply the target
 * URL, the form field for the file and any extra form fields, and all of these are added before
 * the request starts.
 */
package app.sync

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import com.cnaitrack.cnai.tracker.R
import com.elralix.android.tracker.network.packets.`in`.json.TaskChangedPacket
import com.elralix.android.tracker.task.entity.file.UploadCredentials
import com.elralix.android.tracker.task.form.TaskFormActivity
import net.gotev.uploadservice.MultipartUploadRequest
import net.gotev.uploadservice.UploadNotificationAction
import net.gotev.uploadservice.UploadNotificationConfig

class UploadStarter {

    companion object {
        fun startUpload(ctx: Context, taskId: Int, fileName: String, localFileUri: String,
                        credentials: UploadCredentials): String {
            // For example, task 12 with file id 7 gives "12:7", and the cancel broadcast carries
            // this id back as EXTRAS_UPLOAD_ID.
            val uploadId = "${taskId}:${credentials.fileId}"

            val intent = Intent("com.elralix.xgps.tracker.UPLOAD_CANCELED")
            intent.putExtra("EXTRAS_UPLOAD_ID", uploadId)
            intent.putExtra("EXTRAS_TASK_ID", taskId)
            // Explicit to this app, so its manifest receiver gets it.
            intent.setPackage(ctx.packageName)
            val action = UploadNotificationAction(
                    0,
                    ctx.getString(android.R.string.cancel),
                    // One request code per upload, so each notification cancels its own upload.
                    PendingIntent.getBroadcast(ctx, uploadId.hashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT)
            )

            val config = UploadNotificationConfig()
            config.setTitleForAllStatuses(fileName)
            config.setRingToneEnabled(false)

            config.cancelled.message = ctx.getString(R.string.formUploadCancelledMessage)

            config.completed.message = ctx.getString(R.string.formUploadCompletedMessage)
            config.completed.clearOnAction = true

            config.progress.message = ctx.getString(R.string.formUploadProgressMessage)
            // The cancel button is added only to the in-progress notification, so an upload can be
            // cancelled only while it is running.
            config.progress.actions.add(action)

            config.error.message = ctx.getString(R.string.formUploadErrorMessage)

            // Tapping the notification in any status opens the form details of this task.
            config.setClickIntentForAllStatuses(TaskChangedPacket.createNotificationPendingIntent(ctx, TaskChangedPacket.ShowTarget.formDetails, TaskFormActivity::class.java, taskId))

            val request = MultipartUploadRequest(
                    ctx, uploadId, credentials.url
            )
            request.addFileToUpload(localFileUri, credentials.fileFieldName)
                    .setNotificationConfig(config)

            // Each credential field is sent as a plain form parameter next to the file part.
            for ((key, value) in credentials.fields) {
                request.addParameter(key, value)
            }

            return request.startUpload()
        }
    }
}
