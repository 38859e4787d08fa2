package com.elralix.android.commons.entity.status;

import org.joda.time.DateTime;

import com.elralix.android.commons.entity.AbstractIdentifiable;

public class StatusHistoryEntry extends AbstractIdentifiable {
    public Integer oldStatusId;
    public Integer newStatusId;
    public DateTime changed;
    public StatusChangeOrigin origin;

    /**
     * Prints both status ids and the change time; origin is left out, and the inherited fields follow
     * after the closing brace.
     */
    @Override public String toString() {
        return "StatusHistoryEntry{"
            + "oldStatusId=" + oldStatusId
            + ", newStatusId=" + newStatusId
            + ", changed=" + changed
            + "} " + super.toString();
    }
}
