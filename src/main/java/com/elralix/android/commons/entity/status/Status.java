/*
 * Plain value object for one status; equality and hash cover id, label and color, and a null label
 * or color equals only null.
 */
package com.elralix.android.commons.entity.status;

/**
 * One employee status of a listing; color is hex without '#'.
 */
public class Status {
    public int id;
    public String label;
    public String color;

    @Override public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Status)) return false;
        Status other = (Status) o;
        return id == other.id
            && (label == null ? other.label == null : label.equals(other.label))
            && (color == null ? other.color == null : color.equals(other.color));
    }

    /**
     * Combines the fields as 31*(31*id + labelHash) + colorHash, with null counting as 0; for id 2
     * with both strings null this gives 31*62 = 1922.
     */
    @Override public int hashCode() {
        return 31 * (31 * id + (label == null ? 0 : label.hashCode())) + (color == null ? 0 : color.hashCode());
    }

    @Override public String toString() {
        return "Status{id=" + id + ", label='" + label + "', color='" + color + "'}";
    }
}
