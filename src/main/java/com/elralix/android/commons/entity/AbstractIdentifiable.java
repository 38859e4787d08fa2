package com.elralix.android.commons.entity;

/**
 * Base of entities that carry a numeric id.
 */
public abstract class AbstractIdentifiable {
    public Integer id;

    @Override public String toString() {
        return "AbstractIdentifiable{id=" + id + "}";
    }
}
