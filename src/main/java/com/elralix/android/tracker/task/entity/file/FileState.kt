package com.elralix.android.tracker.task.entity.file

/**
 * Server state of a file. States this app does not know read as null.
 */
@Suppress("EnumEntryName")
enum class FileState {
    uploaded,
}
