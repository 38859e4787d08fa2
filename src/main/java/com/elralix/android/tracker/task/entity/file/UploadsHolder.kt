/*
 * Wraps a list of extended upload credentials; equality and hash code depend only on that list, so
 * holders with equal lists compare equal.
 */
package com.elralix.android.tracker.task.entity.file

class UploadsHolder{
    var list: List<ExtendedUploadCredentials> = ArrayList()

    override fun equals(other: Any?): Boolean = other is UploadsHolder && list == other.list

    override fun hashCode(): Int = list.hashCode()

    override fun toString(): String {
        return "UploadsHolder{" +
                "list=" + list +
                '}'
    }
}
