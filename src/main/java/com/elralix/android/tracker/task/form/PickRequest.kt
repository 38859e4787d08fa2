/*
 * Carries a file pick's target field, its task id, and whether the file name is kept.
 */
package com.elralix.android.tracker.task.form

import android.support.annotation.Keep
import com.elralix.android.tracker.task.entity.form.file.AbstractFileField

@Keep
class PickRequest(
  @field:Keep var field: AbstractFileField<*>,
  @field:Keep var taskId: Int,
  @field:Keep var keepName: Boolean = true
)
