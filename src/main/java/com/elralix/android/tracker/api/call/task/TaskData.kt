/*
 * Holds a task reply's tasks, forms and files keyed by form id, and attaches to a task the first
 * form whose taskId matches it, plus that form's files.
 */
package com.elralix.android.tracker.api.call.task

import com.elralix.android.tracker.task.entity.TaskEntry
import com.elralix.android.tracker.task.entity.file.FileInfo
import com.elralix.android.tracker.task.entity.file.FilesHolder
import com.elralix.android.tracker.task.entity.form.Form

open class TaskData {
    var tasks: List<TaskEntry>? = null
    var forms: List<Form>? = null
    var files: Map<Int, List<FileInfo>>? = null

    fun trySetFormAndFiles(task: TaskEntry) {
        findFormForTask(task)?.let { form ->
            task.form = form
            // A form with no entry in files leaves task.files unchanged.
            files?.get(form.id)
                ?.let { formFiles ->
                    task.files = FilesHolder(formFiles)
                }
        }
    }

    fun findFormForTask(task: TaskEntry): Form? {
        forms?.let {
            return it.firstOrNull { form -> form.taskId == task.id }
        }

        return null
    }
}
