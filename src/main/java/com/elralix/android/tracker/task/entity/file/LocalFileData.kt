package com.elralix.android.tracker.task.entity.file

/**
 * A picked file waiting for its server record and upload.
 */
data class LocalFileData(
        val taskId: Int,
        val fieldId: String,
        val fileName: String,
        val size: Long,
        val fileUri: String,
        val fileType: FileType,
        val previewUri: String?
)
