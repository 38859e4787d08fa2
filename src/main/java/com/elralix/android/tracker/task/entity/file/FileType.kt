package com.elralix.android.tracker.task.entity.file

/**
 * Kind of a form file, one per kind of file field.
 */
@Suppress("EnumEntryName")
enum class FileType {
    file,
    photo,
    signature,
}
