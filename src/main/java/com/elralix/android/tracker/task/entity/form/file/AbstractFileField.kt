/*
 * Base for form fields whose values are lists of file ids; subclasses set the file count, type and
 * size limits. isValid accepts a value only if each id belongs to a file in the uploaded state or
 * to a successful upload. It then checks the type and size of the matching files and finally calls
 * validateRest.
 */
package com.elralix.android.tracker.task.entity.form.file

import com.fasterxml.jackson.annotation.JsonIgnore
import com.elralix.android.tracker.task.entity.file.BasicFileInfo
import com.elralix.android.tracker.task.entity.file.ExtendedUploadCredentials
import com.elralix.android.tracker.task.entity.file.FileInfo
import com.elralix.android.tracker.task.entity.file.FileState
import com.elralix.android.tracker.task.entity.file.FileType
import com.elralix.android.tracker.task.entity.file.UploadState
import com.elralix.android.tracker.task.entity.form.FormField

abstract class AbstractFileField<T: AbstractFileValue>: FormField<T>(){

    @get:JsonIgnore
    open val maxAllowedFileSize: Int
        get() = MAX_FILE_SIZE

    @get:JsonIgnore
    open val minAllowedFileSize: Int
        get() = 1

    @get:JsonIgnore
    open val allowedFileExtensions: List<String>
        get() = emptyList()

    @get:JsonIgnore
    abstract val maxAllowedFiles: Int

    @get:JsonIgnore
    abstract val allowedFileType: FileType

    abstract fun addUpload(oldValue: T?, upload: ExtendedUploadCredentials): T

    override fun isValid(value: T, fieldFiles: List<FileInfo>, uploads: List<ExtendedUploadCredentials>): Boolean {
        val fileIds = value.fileIdValues

        // Example: with maxAllowedFiles 6, a value with zero ids or seven ids fails.
        if(fileIds.size !in 1..maxAllowedFiles) return false

        // uploaded files plus successful uploads that are not listed as files yet
        val files = ArrayList<BasicFileInfo>(fieldFiles.filter { it.state == FileState.uploaded })
        files += uploads.filter { cred -> fieldFiles.none { it.id == cred.fileId } && cred.state == UploadState.SUCCESS }


        val uploaded = files.map { it.id }

        // Any id that is neither an uploaded file nor a successful upload makes the value fail.
        if((fileIds - uploaded).isNotEmpty()) return false

        // Type and size checks see only FileInfo entries, so ids backed only by a successful
        // upload skip them.
        val submittedFiles = fieldFiles.filter { it.id in fileIds }

        if(submittedFiles.any { it.type != allowedFileType }) return false

        // The default size range is 1 to MAX_FILE_SIZE inclusive.
        if(submittedFiles.any { it.size !in minAllowedFileSize..maxAllowedFileSize }) return false

        return validateRest(value, submittedFiles)
    }

    /**
     * Hook for subclass checks; it runs only after every generic check has passed.
     */
    protected open fun validateRest(value: T, submittedFiles: Collection<FileInfo>): Boolean {
        return true
    }

}
