package com.elralix.android.tracker.task.form

import android.Manifest
import android.content.Intent
import android.net.Uri
import android.support.v4.content.FileProvider
import android.util.Log
import android.view.View
import android.webkit.MimeTypeMap
import android.widget.Toast
import app.sync.UploadStarter
import com.afollestad.materialdialogs.MaterialDialog
import com.cnaitrack.cnai.tracker.R
import com.elralix.android.tracker.TrackerApplication
import com.elralix.android.tracker.activity.ImageLookActivity
import com.elralix.android.tracker.task.entity.TaskEntry
import com.elralix.android.tracker.task.entity.file.ExtendedUploadCredentials
import com.elralix.android.tracker.task.entity.file.FileInfo
import com.elralix.android.tracker.task.entity.file.FileState
import com.elralix.android.tracker.task.entity.file.UploadState
import com.elralix.android.tracker.task.entity.form.LocalFieldValues
import com.elralix.android.tracker.task.entity.form.file.AbstractFileField
import com.elralix.android.tracker.task.entity.form.file.AbstractFileValue
import com.tbruyelle.rxpermissions.Permission
import com.tbruyelle.rxpermissions.RxPermissions
import java.io.File
import net.gotev.uploadservice.UploadService
import rx.Subscriber

/**
 * Shared base for form fields backed by uploaded files. It links a field value's file ids with the
 * task's uploads and files, and handles open, delete, retry and permission flows.
 */
abstract class BaseFileViewHolder<F : AbstractFileField<V>, V : AbstractFileValue>(
        view: View,
        localFieldValues: LocalFieldValues)
    : FieldViewHolder<F, V>(view, localFieldValues) {

    protected lateinit var task: TaskEntry

    override fun bindRest(field: F, task: TaskEntry) {
        bindFileField(field, task)
    }

    override fun isValueBindable(value: V): Boolean {
        return isFileCountValid(value)
    }

    /**
     * Check whether count of file in [value] is valid for current file field
     *
     * @param value current value for file field
     * @return true if count of file in [value] is valid for current file field
     */
    protected open fun isFileCountValid(value: V): Boolean {
        // Returns true when the value holds no more file ids than the field allows.
        val maxAllowedFiles = field.maxAllowedFiles
        val prevFileIdsCount = value.fileIdValues.size

        return prevFileIdsCount >= 0 && maxAllowedFiles >= prevFileIdsCount
    }

    /**
     * Bind view with [field] data
     *
     * @param field current field
     */
    protected abstract fun bindRest(field: F)

    /**
     * The task must be set first because the upload and file getters read it. Stale ids are
     * removed before binding so the counts in bindRest skip them.
     */
    protected open fun bindFileField(field: F, task: TaskEntry) {
        this.task = task
        removeDeselectedFiles()
        bindRest(field)
    }

    /**
     * Uploads recorded on the task whose file id is in this field's value. The list is empty when
     * there is no value.
     */
    protected val uploadCredentials: List<ExtendedUploadCredentials>
        get() {
            val value = value as AbstractFileValue?

            if (value != null) {
                val fileIdValues = value.fileIdValues
                return task.uploads.list.filter { fileIdValues.contains(it.fileId) }
            } else {
                return emptyList()
            }
        }


    /**
     * Get list of already uploaded files
     */
    protected val uploadedFiles: List<FileInfo>
        get() {
            val uploadCredentials = uploadCredentials

            val value = value as AbstractFileValue?
            var fileIdValues: List<Long>? = null
            if (value != null) {
                fileIdValues = value.fileIdValues
            }

            if (fileIdValues != null) {
                return findFilesByIds(fileIdValues)
                        .filterNot { fileInfo -> uploadCredentials.firstOrNull { it.fileId == fileInfo.id } != null }

            } else {
                return emptyList()
            }
        }

    /**
     * Find uploaded [FileInfo] by its ids.
     *
     * @param ids ids of file that is attached to current job
     */
    protected fun findFilesByIds(ids: List<Long>): List<FileInfo> {
        // Keeps only files whose id is in ids and whose state is uploaded.
        return files
                .filterNot { fileInfo -> !ids.contains(fileInfo.id) }
                .filterNot { it.state !== FileState.uploaded }
    }

    /**
     * Show [ImageLookActivity] for [fileUri]
     *
     * @param fileUri name of file that should be shown
     */
    protected fun openImage(fileUri: String) {
        openImageWithMimeType(fileUri, null)
    }

    /**
     * Show [ImageLookActivity] for [fileUri]
     *
     * @param fileUri  name of file that should be shown
     * @param mimeType mime type of image. May be null
     */
    protected fun openImageWithMimeType(fileUri: String, mimeType: String?) {
        val intent = Intent(context, ImageLookActivity::class.java)
        intent.putExtra("EXTRAS_URI", fileUri)
        if (mimeType != null) {
            intent.putExtra("EXTRAS_MIME_TYPE", mimeType)
        }
        context.startActivity(intent)
    }

    protected fun openUrl(url: String) {
        val intent = Intent()
        intent.action = Intent.ACTION_VIEW
        intent.data = Uri.parse(url)
        context.startActivity(intent)
    }

    /**
     * Show system activity to interact with [fileUri].
     * [fileUri] will be opened with application that supported it
     *
     * @param fileUri name of file that should be shown
     */
    protected fun openFile(fileUri: String) {
        val file = File(fileUri)
        val extension = file.extension
        val typeMap = MimeTypeMap.getSingleton()
        val type = typeMap.getMimeTypeFromExtension(extension)
        val intent = Intent()
        intent.action = Intent.ACTION_VIEW
        // The authority is the package name plus ".provider" and must match a FileProvider
        // declared for the app. Otherwise getUriForFile throws.
        val uri = FileProvider.getUriForFile(
                context, context.applicationContext.packageName + ".provider", file)

        // type is null when the extension is unknown to MimeTypeMap.
        intent.setDataAndType(uri, type)
        // The receiving app gets read access only to this URI, and only through this grant.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)

        // Checking for a handler first avoids ActivityNotFoundException when no app handles the
        // type.
        if (intent.resolveActivity(context.packageManager) != null) {
            context.startActivity(intent)
        } else {
            Toast.makeText(context, R.string.formOpenFileErrorNoApplications, Toast.LENGTH_LONG).show()
        }
    }

    /**
     * Ask for confirmation, then cancel the upload.
     *
     * @param uploadId uploadId of current file upload.
     * @param fileId   id of current file upload.
     */
    protected fun cancelUpload(uploadId: String, fileId: Long) {
        showDeleteConfirmDialog { removeUpload(uploadId, fileId) }
    }

    /**
     * Remove unfinished upload from [UploadService] and unlink from form
     *
     * @param uploadId uploadId of current file upload.
     * @param fileId   id of current file upload.
     */
    private fun removeUpload(uploadId: String, fileId: Long) {
        // The running upload is stopped before the id is unlinked from the value and the stored
        // upload record is dropped.
        UploadService.stopUpload(uploadId)
        value?.tryRemoveValue(fileId)

        TrackerApplication.getTaskDao().removeUpload(task.id, uploadId, values)
    }

    protected fun retryUpload(fileId: Long) {
        val entry = task.uploads.list.firstOrNull { it.fileId == fileId }

        // Nothing happens when the task has no upload for this file id.
        if (entry == null) {
            return
        }

        UploadStarter.startUpload(context, task.id,
                entry.localFileData.fileName,
                entry.localFileData.fileUri,
                entry)

        // The upload is restarted, then its stored state is reset to CREATED.
        TrackerApplication.getTaskDao().setUploadState(task.id, entry.uploadId, UploadState.CREATED)
    }

    protected fun deleteFile(fileId: Long) {
        showDeleteConfirmDialog { removeFileValue(fileId) }
    }

    /**
     * The id is always removed from the draft value. The upload record is removed only when one
     * exists, so an already uploaded file is just unlinked.
     */
    private fun removeFileValue(fileId: Long) {
        // remove from current draft entry
        value?.tryRemoveValue(fileId)

        // find the upload credentials of the file
        val entry = task.uploads.list.firstOrNull { it.fileId == fileId }

        if (entry != null) {
            // remove from in-progress uploads
            TrackerApplication.getTaskDao().removeUpload(task.id, entry.uploadId, values)
        }
    }

    private fun showDeleteConfirmDialog(action: () -> Unit) {
        val builder = MaterialDialog.Builder(context)

        builder.content(R.string.formFileDeleteDialogText)

        builder.positiveText(R.string.formFileDeleteDialogPositiveButton)
        builder.negativeText(android.R.string.cancel)
        // The holder is bound again once the change is made, so the removed row goes.
        builder.onPositive(DeleteConfirmListener { action(); bindFileField(field, task) })
        builder.show()
    }

    private fun removeDeselectedFiles() {
        val value = value as AbstractFileValue?

        if (value != null) {
            val filesIds = (task.uploads.list + files).map { it.id }
            val removeIds = value.fileIdValues.filterNot { filesIds.contains(it) }

            for (removeId in removeIds) {
                value.tryRemoveValue(removeId)
            }
        }
    }

    /**
     * Request WRITE_EXTERNAL_STORAGE
     *
     * @param code executed when permission is granted
     */
    protected fun requestStoragePermission(code: () -> Unit) {
        // requestEach emits one result per requested permission, here only storage. code runs only
        // after a grant. A denial without rationale gets the "never ask" message.
        RxPermissions.getInstance(context)
                .requestEach(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe(object : Subscriber<Permission>() {
                    override fun onNext(permission: Permission) {
                        Log.i("Permissions", permission.toString())
                        if (permission.granted) {
                            code()
                        } else if (permission.shouldShowRequestPermissionRationale) {
                            Toast.makeText(context, R.string.storage_denied_toast,
                                    Toast.LENGTH_LONG).show()
                        } else {
                            Toast.makeText(context, R.string.storage_denied_never_ask_toast,
                                    Toast.LENGTH_LONG).show()
                        }
                    }

                    override fun onCompleted() {
                    }

                    override fun onError(e: Throwable) {
                    }
                })
    }

    protected fun formatFileSize(size: Int): String {
        // Sizes below 1024, negative ones included, are shown in bytes.
        if (size < 1024) return "$size B"
        // exp is the power of 1024, for example 1536 gives exp 1, "K" and "1.5 KB". Int.MAX_VALUE
        // gives exp 3, "G".
        val exp = (Math.log(size.toDouble()) / Math.log(1024.0)).toInt()
        val prefix = "KMGTPE"[exp - 1]
        return String.format("%.1f %sB", size.toDouble() / Math.pow(1024.0, exp.toDouble()), prefix)
    }

}
