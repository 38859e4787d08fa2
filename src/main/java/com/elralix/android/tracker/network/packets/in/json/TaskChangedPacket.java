/*
 * Applies a server notice that one task changed, then tells the user. When the packet carries a
 * task list, each task is stamped with the change date and prepared. That list then replaces the
 * stored tasks, or the one task is deleted, and the changed task is the listed one with the
 * matching id inside the configured date range. Without a list, the stored task is read first and
 * then deleted or has its form set, cleared or replaced. showNotification picks texts and a target
 * screen from the change type, and createNotificationPendingIntent builds the tap action with a
 * back stack.
 */
package com.elralix.android.tracker.network.packets.in.json;

import app.Logger;
import app.sync.PacketContext;
import app.sync.TaskDao;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;

import com.cnaitrack.cnai.tracker.R;
import com.elralix.android.tracker.Main;
import com.elralix.android.tracker.TrackerApplication;
import com.elralix.android.tracker.TrackingService;
import com.elralix.android.tracker.api.call.task.TaskData;
import com.elralix.android.tracker.network.packets.IncomingPacket;
import com.elralix.android.tracker.task.RouteDetailsActivity;
import com.elralix.android.tracker.task.TaskDetailsActivity;
import com.elralix.android.tracker.task.entity.TaskChangeType;
import com.elralix.android.tracker.task.entity.TaskEntry;
import com.elralix.android.tracker.task.entity.TaskType;
import com.elralix.android.tracker.task.entity.form.Form;
import com.elralix.android.tracker.task.form.TaskFormActivity;

import java.text.MessageFormat;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.Interval;

public class TaskChangedPacket extends TaskData implements IncomingPacket {

    /**
     * Kind of change; it selects both the storage action and the notification text.
     */
    public TaskChangeType changeType;

    public int taskId;

    /**
     * Written into each received task's syncDate and passed on to replaceTasks.
     */
    public DateTime changeDate;

    private final TaskDao taskStorage = TrackerApplication.getTaskDao();

    @Override
    public void execute(PacketContext context) {
        Logger.debug("Received %s", this);
        Interval dateFrame = context.getSettings().getTaskDateRange();
        TaskEntry changedTask = null;

        List<TaskEntry> fullTasks = getTasks();
        if (fullTasks != null) {
            for (TaskEntry task : fullTasks) {
                task.syncDate = changeDate;
                trySetFormAndFiles(task);
                // A listed task outside the settings' date range is still stored but raises no
                // notification; Joda's Interval needs to be no earlier than from.
                if (task.id == taskId && dateFrame.overlaps(new Interval(task.from, task.to))) {
                    changedTask = task;
                }
            }
            if (changeType == TaskChangeType.removed)
                taskStorage.deleteTask(taskId);
            else
                taskStorage.replaceTasks(fullTasks, changeDate, taskId, true);
        } else {
            // Read before the switch changes storage, so a removed task still supplies its label
            // and a form update still has the old form for comparing submit times.
            changedTask = taskStorage.findTask(taskId).toBlocking().first();
            // Failures while updating storage are only logged; the notification below is still
            // attempted.
            try {
                switch (changeType) {
                    case removed:
                        taskStorage.deleteTask(taskId);
                        break;
                    // Attached and updated forms both store the first received form, or null when
                    // none came.
                    case form_attached:
                        taskStorage.setForm(taskId, getSingleForm());
                        break;
                    case form_removed:
                        taskStorage.setForm(taskId, null);
                        break;
                    case form_updated:
                        taskStorage.setForm(taskId, getSingleForm());
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
                Logger.error("Failed to handle task change", e);
            }
        }

        TrackingService tracker = context.getService();
        if (tracker != null && changedTask != null)
            showNotification(tracker, changedTask);
    }

    /**
     * First received form, or null when the list is missing or empty.
     */
    public Form getSingleForm() {
        List<Form> forms = getForms();
        return forms == null || forms.isEmpty() ? null : forms.get(0);
    }

    /**
     * Maps the change type, and for status changes the task status, to title and text resources
     * and a target screen. Notification id 5 marks finished statuses, 4 is the default.
     */
    private void showNotification(TrackingService tracker, TaskEntry task) {
        Integer notificationTitle = null, notificationText = null;
        ShowTarget target = null;
        Integer notificationId = null;
        switch (changeType) {
            case assigned:
                notificationTitle = R.string.taskAssignedTitle;
                notificationText = R.string.taskAssignedText;
                target = ShowTarget.details;
                break;
            case form_attached:
                notificationTitle = R.string.taskFormAttachedTitle;
                notificationText = R.string.taskFormAttachedText;
                target = ShowTarget.formDetails;
                break;
            case form_removed:
                notificationTitle = R.string.taskFormRemovedTitle;
                notificationText = R.string.taskFormRemovedText;
                target = ShowTarget.details;
                break;
            case form_updated:
                Form newForm = findFormForTask(task);
                // Without both forms no texts are set, so the check after the switch logs a
                // warning and skips the notification.
                if (newForm == null || task.form == null) {
                    Logger.error("Missing task form: new=" + this + "; old=" + task.form);
                } else {
                    DateTime newSubmit = newForm.getSubmitted();
                    DateTime oldSubmit = task.form.getSubmitted();
                    // Counts as submitted when the new form has a submit time and the old one has
                    // none or an earlier one: old none and new 11:00 gives submitted; old 10:00
                    // and new 10:00 gives updated.
                    boolean wasSubmitted = newSubmit != null && (oldSubmit == null ||
                            newSubmit.isAfter(oldSubmit));
                    notificationTitle = wasSubmitted ? R.string.taskFormSubmittedTitle :
                            R.string.taskFormUpdatedTitle;
                    notificationText = wasSubmitted ? R.string.taskFormSubmittedText :
                            R.string.taskFormUpdatedText;
                }
                target = ShowTarget.formDetails;
                break;
            case removed:
                notificationTitle = R.string.taskDeletedTitle;
                notificationText = R.string.taskDeletedText;
                target = ShowTarget.main;
                break;
            case status_changed:
                target = ShowTarget.details;
                // Statuses not listed here leave the texts null, which leads to the warning below
                // and no notification.
                switch (task.status) {
                    case done:
                    case faulty:
                    case delayed:
                        notificationTitle = R.string.taskDoneTitle;
                        notificationText = R.string.taskDoneText;
                        notificationId = 5;
                        break;
                    case arrived:
                        notificationTitle = R.string.taskArrivedTitle;
                        notificationText = R.string.taskArrivedText;
                        break;
                    case failed:
                        notificationTitle = R.string.taskFailedTitle;
                        notificationText = R.string.taskFailedText;
                        break;
                }
                break;
            case updated:
                notificationTitle = R.string.taskUpdatedTitle;
                notificationText = R.string.taskUpdatedText;
                target = ShowTarget.details;
                break;
            // Progress changes never notify and, unlike the unmatched cases, log nothing.
            case progress_changed:
                return;
        }
        if (notificationTitle == null || notificationText == null || target == null) {
            Logger.warn("Failed to create task change notification " + this + ":" + task);
            return;
        }
        // Details open the route or task screen depending on task type; the form and main targets
        // replace this with their fixed activity.
        Class<?> detailsActivity = target != ShowTarget.details ? null :
                task.type == TaskType.route ? RouteDetailsActivity.class :
                        TaskDetailsActivity.class;
        if (target == ShowTarget.formDetails)
            detailsActivity = TaskFormActivity.class;
        if (target == ShowTarget.main)
            detailsActivity = Main.class;
        PendingIntent pendingIntent = createNotificationPendingIntent(tracker, target, detailsActivity, task.id);
        if (notificationId == null)
            notificationId = 4;
        // The text resource is run through MessageFormat with the task label as its only argument,
        // {0}.
        tracker.showNotification(
                tracker.getString(notificationTitle),
                MessageFormat.format(
                        tracker.getString(notificationText),
                        task.label
                ),
                notificationId,
                NotificationCompat.CATEGORY_EVENT,
                pendingIntent
        );
    }

    /**
     * Builds the tap action for a task notification. Main gets a plain activity PendingIntent.
     * Other targets get a TaskStackBuilder stack of the manifest's parent activities followed by
     * the target, so Back leads to the parent. Request code 2 with FLAG_UPDATE_CURRENT means a
     * later notification built the same way reuses the PendingIntent with the newest extras, such
     * as taskId.
     */
    public static PendingIntent createNotificationPendingIntent(Context context, ShowTarget target,
                                                                Class<?> detailsActivity, int taskId) {
        Intent intent = new Intent(context, detailsActivity);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("type", "task_change");
        intent.putExtra("taskId", taskId);
        if (target == ShowTarget.main)
            return PendingIntent.getActivity(context, 2, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        stackBuilder.addParentStack(detailsActivity);
        // Must run before addNextIntent, while the last intent in the builder is still the direct
        // parent rather than the target.
        if (target == ShowTarget.formDetails)
            // the parent screen of the form also needs the task id
            stackBuilder.editIntentAt(stackBuilder.getIntentCount() - 1).putExtra("taskId", taskId);
        stackBuilder.addNextIntent(intent);
        return stackBuilder.getPendingIntent(2, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    @Override
    public String toString() {
        return "TaskChangedPacket{" +
                "changeType=" + changeType +
                ", taskId=" + taskId +
                ", changeDate=" + changeDate +
                ", taskStorage=" + taskStorage +
                "} " + super.toString();
    }

    /**
     * Screen a task notification opens: Main, the task or route details, or the task form.
     */
    public enum ShowTarget {
        main,
        details,
        formDetails
    }
}
