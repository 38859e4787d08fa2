/*
 * Describes one file the server holds: its size, kind, state, URLs, previews and the form field it
 * is bound to. Every property has a default, so JSON missing fields still builds, with fieldId
 * left null.
 */
package com.elralix.android.tracker.task.entity.file

/**
 * A file the server holds for a form field.
 */
data class FileInfo(
        override val id: Long = 0,
        val name: String = "",
        val size: Long = 0,
        val type: FileType? = null,
        val state: FileState? = null,
        val downloadUrl: String? = null,
        val mimeType: String? = null,
        val previews: List<Preview>? = null,
        val bindings: Bindings = Bindings()
) : BasicFileInfo {

    data class Preview(val downloadUrl: String? = null)

    data class Bindings(val formField: FormFieldBinding = FormFieldBinding())

    data class FormFieldBinding(val fieldId: String? = null)
}
