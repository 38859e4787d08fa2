/*
 * Holds the statuses and the listing rules as the server sends them, with value equality so that
 * two bundles can be compared.
 */
package com.elralix.android.tracker.status;

import com.elralix.android.commons.entity.status.Status;
import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.ArrayList;
import java.util.List;

/**
 * The status listing the server sends: the statuses and who may change them.
 */
public class StatusInfoBundle {
    public List<Status> statuses;
    public Listing listing;

    public StatusInfoBundle() {
    }

    public StatusInfoBundle(StatusInfoBundle other) {
        // A new list, so adding or removing statuses in the copy leaves the original alone; the
        // Status objects and the Listing are shared.
        statuses = other.statuses == null ? null : new ArrayList<>(other.statuses);
        listing = other.listing;
    }

    @JsonIgnore
    public boolean isEmpty() {
        // A null list counts as empty.
        return statuses == null || statuses.isEmpty();
    }

    /** Null when no status has this id. */
    public Status getStatusById(Integer id) {
        if (statuses == null || id == null) {
            return null;
        }
        for (Status status : statuses) {
            if (status.id == id) {
                return status;
            }
        }
        return null;
    }

    @Override public boolean equals(Object o) {
        if (this == o) return true;
        // getClass rather than instanceof, so a subclass instance never equals a plain bundle.
        if (o == null || o.getClass() != getClass()) return false;
        StatusInfoBundle other = (StatusInfoBundle) o;
        return (statuses == null ? other.statuses == null : statuses.equals(other.statuses))
            && (listing == null ? other.listing == null : listing.equals(other.listing));
    }

    @Override public int hashCode() {
        // Combines the same two fields that equals compares, with 0 for null, so equal bundles
        // hash alike.
        return 31 * (statuses == null ? 0 : statuses.hashCode()) + (listing == null ? 0 : listing.hashCode());
    }

    @Override public String toString() {
        return "StatusInfoBundle{statuses=" + statuses + ", listing=" + listing + "}";
    }

    public static class Listing {
        public boolean employeeControlled;

        @Override public boolean equals(Object o) {
            // Equal whenever the one flag matches; hashCode maps true to 1 and false to 0 to agree
            // with this.
            return o instanceof Listing && ((Listing) o).employeeControlled == employeeControlled;
        }

        @Override public int hashCode() {
            return employeeControlled ? 1 : 0;
        }

        @Override public String toString() {
            return "Listing{employeeControlled=" + employeeControlled + "}";
        }
    }
}
