/*
 * Upload states, each paired with a label string resource and a color resource; ERROR and FAILURE
 * share the red color.
 */
package com.elralix.android.tracker.task.entity.file

import com.cnaitrack.cnai.tracker.R

@Suppress("EnumEntryName")
enum class UploadState(
        val stringId: Int,
        val colorId: Int
) {
    CREATED(R.string.formUploadStatusCreated, R.color.icon_task_blue),
    /**
     * Only SUCCESS lets an upload count as an uploaded file when a file field is validated.
     */
    SUCCESS(R.string.formUploadStatusSuccess, R.color.icon_task_green),
    ERROR(R.string.formUploadStatusError, R.color.icon_task_red),
    FAILURE(R.string.formUploadStatusFailure, R.color.icon_task_red),
}
