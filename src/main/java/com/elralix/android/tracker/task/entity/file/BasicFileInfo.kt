package com.elralix.android.tracker.task.entity.file

/**
 * Anything that stands for one server file: a listed file or an upload of one.
 */
interface BasicFileInfo {
    val id: Long
}
