/*
 * Default limits for file fields: the maximum file size and the number of files per field.
 */
@file:JvmName("AbstractFileFieldKt")

package com.elralix.android.tracker.task.entity.form.file

val MAX_FILE_SIZE = 16 * 1024 * 1024

val MAX_FILES_PER_FIELD = 6
