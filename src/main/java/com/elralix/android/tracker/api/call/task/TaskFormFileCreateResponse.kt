/*
 * Handles a form file create reply: its upload credentials start an upload of the stored local
 * file, then the credentials, file data and new upload id are saved against the task.
 */
package com.elralix.android.tracker.api.call.task

import app.Logger
import app.sync.PacketContext
import app.sync.UploadStarter
import com.fasterxml.jackson.annotation.JsonUnwrapped
import com.elralix.android.tracker.TrackerApplication
import com.elralix.android.tracker.api.CallInfo
import com.elralix.android.tracker.api.ResponseHandler
import com.elralix.android.tracker.task.entity.file.ExtendedUploadCredentials
import com.elralix.android.tracker.task.entity.file.LocalFileData
import com.elralix.android.tracker.task.entity.file.UploadCredentials

class TaskFormFileCreateResponse : ResponseHandler<LocalFileData> {

    /**
     * Jackson reads the credential fields from the reply's top level, not from a nested object.
     */
    @JsonUnwrapped
    lateinit var credentials: UploadCredentials

    override fun execute(call: CallInfo, sender: PacketContext, requestData: LocalFileData) {
        Logger.debug("Received $this $requestData")

        // With no service, nothing is uploaded or saved.
        sender.service?.let { service ->
            val uploadId = UploadStarter.startUpload(
                service,
                requestData.taskId,
                requestData.fileName,
                requestData.fileUri,
                credentials
            )
            val extendedCredentials = ExtendedUploadCredentials(credentials, requestData, uploadId)

            // A failure to save is only logged; the upload already started is not undone.
            try {
                TrackerApplication.getTaskDao().addUpload(requestData.taskId, extendedCredentials)
            } catch (e: Exception) {
                Logger.error(e)
            }
        }
    }

    override fun toString(): String {
        return "TaskFormFileCreateResponse(credentials=$credentials)"
    }
}
