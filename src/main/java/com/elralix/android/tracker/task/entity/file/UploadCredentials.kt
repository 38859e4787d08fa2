/*
 * Carries what one file upload needs: the file id, the target url, an expiry time, the file field
 * name and extra name-value fields.
 */
package com.elralix.android.tracker.task.entity.file

import org.joda.time.DateTime

open class UploadCredentials{
    var fileId: Long = 0
    lateinit var url: String
    lateinit var expires: DateTime
    lateinit var fileFieldName: String
    lateinit var fields: Map<String, String>

    constructor()

    /**
     * Copies field by field and shares the same fields map; throws if any lateinit property of
     * other is still uninitialized.
     */
    constructor(other: UploadCredentials) : this(){
        fileId = other.fileId
        url = other.url
        expires = other.expires
        fileFieldName = other.fileFieldName
        fields = other.fields
    }

    override fun toString(): String {
        return "UploadCredentials(fileId=$fileId, url=$url, expires=$expires, fileFieldName=$fileFieldName, fields=$fields)"
    }
}
