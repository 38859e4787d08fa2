/*
 * Extends the server's upload credentials with the local file the upload is for, an upload id, and
 * a state that starts at CREATED. Its id is the server fileId, so it can be matched against listed
 * FileInfo entries.
 */
package com.elralix.android.tracker.task.entity.file

import com.fasterxml.jackson.annotation.JsonIgnore

/**
 * Upload credentials with the local file they are for, the upload id and the upload's state.
 */
class ExtendedUploadCredentials : UploadCredentials, BasicFileInfo {
    /**
     * lateinit: after the no-argument constructor these stay unset until assigned, and reading
     * them before then throws.
     */
    lateinit var uploadId: String
    lateinit var localFileData: LocalFileData
    var state: UploadState = UploadState.CREATED

    constructor()

    constructor(credentials: UploadCredentials, localFileData: LocalFileData, uploadId: String) : super(credentials) {
        this.localFileData = localFileData
        this.uploadId = uploadId
    }

    @get:JsonIgnore
    override val id: Long
        get() = fileId

    /**
     * True when any listed file carries this upload's fileId; an empty list gives false.
     */
    fun hasCorrespondingFile(files: List<FileInfo>): Boolean = files.any { it.id == fileId }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ExtendedUploadCredentials) return false
        return uploadId == other.uploadId && localFileData == other.localFileData && state == other.state &&
                fileId == other.fileId && url == other.url && expires == other.expires &&
                fileFieldName == other.fileFieldName && fields == other.fields
    }

    /**
     * Hashes uploadId only. Objects that are equal share uploadId, so the hash contract holds. It
     * throws if uploadId was never set.
     */
    override fun hashCode(): Int = uploadId.hashCode()

    override fun toString(): String {
        return "ExtendedUploadCredentials(uploadId=$uploadId, localFileData=$localFileData, state=$state) " + super.toString()
    }
}
