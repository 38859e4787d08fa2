/*
 * Task statuses, each with a numeric code, a label, an icon and an icon colour, plus a flag for
 * whether a form may be submitted in that state. fromCode turns a code back into its constant.
 */
package com.elralix.android.tracker.task.entity;

import com.cnaitrack.cnai.tracker.R;
import com.elralix.android.tracker.entity.Codeable;

public enum TaskStatus implements Codeable {

    unassigned(
            0,
            R.string.taskStatusUnassigned,
            R.drawable.ic_task_assigned,
            R.color.icon_task_blue),

    /**
     * Only assigned and arrived pass true, so forms can be submitted only in these two states.
     */
    assigned(
            1,
            R.string.taskStatusAssigned,
            R.drawable.ic_task_assigned,
            R.color.icon_task_blue,
            true),

    done(
            2,
            R.string.taskStatusDone,
            R.drawable.ic_task_done,
            R.color.icon_task_green),

    failed(
            3,
            R.string.taskStatusFailed,
            R.drawable.ic_task_failed,
            R.color.icon_task_red),

    delayed(
            4,
            R.string.taskStatusDelayed,
            R.drawable.ic_task_delayed,
            R.color.icon_task_orange),

    arrived(
            5,
            R.string.taskStatusArrived,
            R.drawable.ic_task_arrived,
            R.color.icon_task_blue,
            true),

    faulty(
            6,
            R.string.taskStatusFaulty,
            R.drawable.ic_task_faulty,
            R.color.icon_task_orange);

    private final int code;
    private final int iconId;
    private final int colorId;
    private final int stringRes;
    private final boolean formSubmissionAllowed;

    /**
     * This four-argument form sets formSubmissionAllowed to false. The argument order is code,
     * string, icon, then colour, which differs from the order the fields are declared in.
     */
    TaskStatus(int code, int stringRes, int iconId, int colorId) {
        this(code, stringRes, iconId, colorId, false);
    }

    TaskStatus(int code, int stringRes, int iconId, int colorId, boolean formSubmissionAllowed) {
        this.code = code;
        this.stringRes = stringRes;
        this.iconId = iconId;
        this.colorId = colorId;
        this.formSubmissionAllowed = formSubmissionAllowed;
    }

    @Override
    public int getCode() {
        return code;
    }

    public int getIconId() {
        return iconId;
    }

    public int getColorId() {
        return colorId;
    }

    public int getStringRes() {
        return stringRes;
    }

    public boolean isFormSubmissionAllowed() {
        return formSubmissionAllowed;
    }

    /**
     * Linear scan over the seven constants. Codes run from 0 to 6 and are unique, so the first
     * match is the only one. Any other code, such as 7, throws IllegalArgumentException instead of
     * returning null, unlike the menu lookups in the filter and sort enums.
     */
    public static TaskStatus fromCode(int code) {
        for (TaskStatus status : values()) {
            if (status.getCode() == code) {
                return status;
            }
        }
        throw new IllegalArgumentException("Unknown task status code " + code);
    }

}
