package com.elralix.android.tracker.task.entity.form.file

import com.fasterxml.jackson.annotation.JsonIgnore
import com.elralix.android.tracker.task.entity.form.FieldValue

/**
 * Value of a field whose content is uploaded files, held as their server file ids.
 */
abstract class AbstractFileValue : FieldValue() {

    @get:JsonIgnore
    abstract val fileIdValues: List<Long>

    abstract fun tryRemoveValue(fileId: Long)

    abstract fun tryMerge(newValue: AbstractFileValue)
}
