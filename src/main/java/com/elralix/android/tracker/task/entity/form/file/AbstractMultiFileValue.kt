/*
 * Holds a mutable list of file ids; removal drops the first matching id, and merging appends only
 * ids that are not already present.
 */
package com.elralix.android.tracker.task.entity.form.file

import com.fasterxml.jackson.annotation.JsonIgnore

abstract class AbstractMultiFileValue: AbstractFileValue() {

    var fileIds: MutableList<Long> =  ArrayList()

    @get:JsonIgnore
    override val fileIdValues: List<Long>
        get() = fileIds


    override fun toString(): String {
        return "AbstractMultiFileValue(fileIds=$fileIds)"
    }

    override fun tryRemoveValue(fileId: Long) {
        this.fileIds.remove(fileId)
    }

    override fun tryMerge(newValue: AbstractFileValue) {
        // Example: merging [2, 3] into [1, 2] gives [1, 2, 3].
        fileIds.addAll(newValue.fileIdValues.filter { !fileIds.contains(it) })
    }

}
