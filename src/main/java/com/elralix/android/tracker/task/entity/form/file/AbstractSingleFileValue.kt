/*
 * Holds at most one file id, exposed as a list of zero or one element.
 */
package com.elralix.android.tracker.task.entity.form.file

import com.fasterxml.jackson.annotation.JsonIgnore

abstract class AbstractSingleFileValue: AbstractFileValue() {
    var fileId: Long? = null

    @get:JsonIgnore
    override val fileIdValues: List<Long>
        get() = fileId?.let { listOf(it) } ?: emptyList()

    /**
     * Clears the id only when it matches; any other id is ignored.
     */
    override fun tryRemoveValue(fileId: Long) {
        if(this.fileId == fileId)
            this.fileId = null
    }

    /**
     * Takes the first id of newValue and replaces the current one; an empty newValue leaves it
     * unchanged.
     */
    override fun tryMerge(newValue: AbstractFileValue) {
        if(newValue.fileIdValues.isEmpty()) return

        this.fileId = newValue.fileIdValues[0]
    }

    override fun toString(): String {
        return "AbstractSingleFileValue(fileId=$fileId)"
    }

}
