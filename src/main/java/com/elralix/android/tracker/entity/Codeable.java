package com.elralix.android.tracker.entity;

/**
 * A constant with a numeric code, as stored and sent.
 */
public interface Codeable {
    int getCode();
}
