/*
 * Applies a task list reply: each task gets the reply's sync date plus its matching form and
 * files, the sync date is saved to preferences, and the tasks go to replaceTasks.
 */
package com.elralix.android.tracker.api.call.task

import app.sync.PacketContext
import com.elralix.android.tracker.TrackerApplication
import com.elralix.android.tracker.api.CallInfo
import com.elralix.android.tracker.api.ResponseHandler
import org.joda.time.DateTime

class TaskListResponse : TaskData(), ResponseHandler<TaskListData> {
    var syncDate: DateTime? = null

    override fun execute(call: CallInfo, sender: PacketContext, requestData: TaskListData) {
        // A reply with no tasks still saves the sync date and calls replaceTasks with an empty
        // list.
        val finalTasks = tasks ?: listOf()
        for (task in finalTasks) {
            task.syncDate = syncDate
            trySetFormAndFiles(task)
        }

        TrackerApplication.getPreferences().saveSyncDate(syncDate)

        // Only a full sync hands the date to replaceTasks; an incremental one passes null.
        TrackerApplication.getTaskDao()
            .replaceTasks(finalTasks, if (requestData.fullSync) syncDate else null, null)
    }

    override fun toString(): String =
        "TaskListResponse(tasks=$tasks, forms=$forms, syncDate=$syncDate, files=$files)"
}
