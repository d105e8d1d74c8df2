/*
 * Analytics event for a failed upload of the user profile to the backend. It records the HTTP
 * response code and response string as properties.
 */
package com.selrozo.movescount.diagnostics.events;

import com.selrozo.movescount.analytics.Event;

public final class BackendProfileUploadFailed extends Event {

    public BackendProfileUploadFailed(int code, String message) {
        super("Backend User Profile Upload Failed");
        putInt("ResponseCode", code);
        put("ResponseString", message);
    }

}
