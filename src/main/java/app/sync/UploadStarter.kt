package app.sync

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import com.cnaitrack.cnai.tracker.R
import com.elralix.android.tracker.network.packets.`in`.json.TaskChangedPacket
import com.elralix.android.tracker.task.entity.file.UploadCredentials
import com.elralix.android.tracker.task.form.TaskFormActivity
import net.gotev.uploadservice.UploadNotificationAction
import net.gotev.uploadservice.UploadNotificationConfig

class UploadStarter {

    companion object {
        fun startUpload(ctx: Context, taskId: Int, fileName: String, localFileUri: String,
                        credentials: UploadCredentials): String {
            // The upload id joins the task id and the file id, e.g. task 12 with file 7 gives
            // "12:7". The same id goes into the cancel broadcast and is returned to the caller.
            val uploadId = "${taskId}:${credentials.fileId}"

            val intent = Intent("com.elralix.xgps.tracker.UPLOAD_CANCELED")
            intent.putExtra("EXTRAS_UPLOAD_ID", uploadId)
            intent.putExtra("EXTRAS_TASK_ID", taskId)
            val action = UploadNotificationAction(
                    0,
                    ctx.getString(android.R.string.cancel),
                    PendingIntent.getBroadcast(ctx, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT)
            )

            val config = UploadNotificationConfig()
            config.a(fileName)
            config.a(false)

            config.e().b = ctx.getString(R.string.formUploadCancelledMessage)

            config.c().b = ctx.getString(R.string.formUploadCompletedMessage)
            config.c().h = true

            config.b().b = ctx.getString(R.string.formUploadProgressMessage)
            config.b().i.add(action)

            config.d().b = ctx.getString(R.string.formUploadErrorMessage)

            config.a(TaskChangedPacket.createNotificationPendingIntent(ctx, TaskChangedPacket.ShowTarget.formDetails, TaskFormActivity::class.java, taskId))

            val request = net.gotev.uploadservice.f(
                    ctx, uploadId, credentials.url
            )
            request.b(localFileUri, credentials.fileFieldName)
                    .a(config)

            // Form fields are added after the file part. An empty field map adds nothing.
            for ((key, value) in credentials.fields) {
                request.a(key, value)
            }

            return request.b()
        }
    }
}
