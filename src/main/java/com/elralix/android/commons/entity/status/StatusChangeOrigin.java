package com.elralix.android.commons.entity.status;

/**
 * Who changed a status.
 */
public enum StatusChangeOrigin {
    employee,
    supervisor
}
