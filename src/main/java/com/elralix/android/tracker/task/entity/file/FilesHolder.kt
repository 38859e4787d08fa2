package com.elralix.android.tracker.task.entity.file

/**
 * The files the server holds for a task's form.
 */
data class FilesHolder(val files: List<FileInfo> = emptyList()) {

    fun forField(fieldId: String): List<FileInfo> = files.filter { it.bindings.formField.fieldId == fieldId }
}
