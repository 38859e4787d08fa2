package com.elralix.android.tracker.api.call;

import com.fasterxml.jackson.annotation.JsonIgnore;

/**
 * A request sent over the tracker connection; the object itself is written as the request JSON.
 */
public abstract class ApiCall {
    private final String actionPath;

    public ApiCall(String actionPath) {
        this.actionPath = actionPath;
    }

    @JsonIgnore
    public String getActionPath() {
        return actionPath;
    }

    /**
     * The type of the data kept with a pending request and handed to its response.
     */
    @JsonIgnore
    public abstract Class<?> getRequestDataClass();
}
